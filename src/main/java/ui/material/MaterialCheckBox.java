/*
 * A checkbox that can tint its button from theme colors. The constructor wraps the context in the
 * default checkbox style and reads two attributes: index 0 is an explicit button tint, applied at
 * once, and index 1 is a flag for using theme colors. When the view is attached, the flag applies
 * a tint built from the theme's activated, surface and on-surface colors, but only if no tint is
 * set yet. That tint list is built lazily and cached.
 */
package ui.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.gamma.find.diff.R;

import billing.BillingLogger;

import adapter.ImageListAdapter;

import resources.ColorResources;

import theme.ThemeOverlays;

import color.ColorUtils;

public final class MaterialCheckBox extends AppCompatCheckBox {

    /**
     * Row order matches the tintColors indexes. A negative attribute means that state must be
     * absent, and ColorStateList uses the first row that matches.
     */
    public static final int[][] CHECKBOX_STATES =
            new int[][] {
                    new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
            };

    @Nullable public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context, @Nullable AttributeSet attrs) {
        super(
                ThemeOverlays.wrap(
                        context,
                        attrs,
                        R.attr.checkboxStyle,
                        R.style.Widget_MaterialComponents_CompoundButton_CheckBox),
                attrs,
                R.attr.checkboxStyle
        );
        Context context1 = getContext();
        TypedArray a =
                ImageListAdapter.obtainStyledAttributes(
                        context1,
                        attrs,
                        BillingLogger.MATERIAL_CHECKBOX_ATTRS,
                        R.attr.checkboxStyle,
                        R.style.Widget_MaterialComponents_CompoundButton_CheckBox);
        // An explicit tint applied here wins over theme colors, because onAttachedToWindow only
        // acts when no tint is set.
        if (a.hasValue(0)) {
            CompoundButtonCompat.setButtonTintList(
                    this, ColorResources.getColorStateList(context1, a, 0));
        }
        useMaterialThemeColors = a.getBoolean(1, false);
        // All reads happen before recycle, since the array may not be used afterwards.
        a.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and cached; later calls reuse it without resolving theme attributes again.
        if (tintList == null) {
            int[] tintColors = new int[CHECKBOX_STATES.length];

            int colorControlActivated = ColorUtils.resolveColor(R.attr.colorControlActivated, this);
            int colorSurface = ColorUtils.resolveColor(R.attr.colorSurface, this);
            int colorOnSurface = ColorUtils.resolveColor(R.attr.colorOnSurface, this);

            // checked state
            tintColors[0] = ColorUtils.blendColors(1f, colorSurface, colorControlActivated);

            // unchecked state
            tintColors[1] = ColorUtils.blendColors(0.54f, colorSurface, colorOnSurface);

            // disabled states
            tintColors[2] = ColorUtils.blendColors(0.38f, colorSurface, colorOnSurface);
            // Both disabled rows get the same color, so disabled checked and unchecked boxes share
            // one tint.
            tintColors[3] = ColorUtils.blendColors(0.38f, colorSurface, colorOnSurface);

            tintList = new ColorStateList(CHECKBOX_STATES, tintColors);
        }
        return tintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Null removes the tint, while the cached list stays for a later enable.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
