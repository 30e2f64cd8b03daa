/*
 * Reads elevation overlay settings from the context's theme once, at construction. The overlay
 * counts as enabled only for a boolean attribute with non-zero data. A color whose attribute is
 * not found falls back to 0, and density comes from the display metrics.
 */
package ui.elevation;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import com.gamma.find.diff.R;

import theme.ThemeAttributes;

public final class ElevationOverlayConfig {

	public final boolean elevationOverlayEnabled;
	public final int elevationOverlayColor;
	public final int surfaceColor;
	public final float density;

	public ElevationOverlayConfig(@NonNull Context context) {
		TypedValue value = ThemeAttributes.getTypedValue(R.attr.elevationOverlayEnabled, context);
		elevationOverlayEnabled = value != null && value.type == TypedValue.TYPE_INT_BOOLEAN && value.data != 0;
		value = ThemeAttributes.getTypedValue(R.attr.elevationOverlayColor, context);
		elevationOverlayColor = value != null ? value.data : 0;
		value = ThemeAttributes.getTypedValue(R.attr.colorSurface, context);
		surfaceColor = value != null ? value.data : 0;
		density = context.getResources().getDisplayMetrics().density;
	}

}
