package app.promo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galnero.diff.MainActivity;
import com.gamma.find.diff.R;

import daily.reminder.AnalyticsLogger;
import app.ui.widget.AnimationHelper;
import app.diff.util.HostActivityContract;
import particles.ParticleEmitter;

/**
 * Dialog fragment that displays a promotional offer.
 * <p>
 * Without a consumable amount it offers ad-free access, optionally with a previous price;
 * with one it offers that amount of hints. Uses a static {@link #showPromo} factory method.
 */
public class NoAdsPromoDialog extends DialogFragment {
    /** Reference to the hosting activity. */
    public HostActivityContract host;

    /** Rotation animation applied to the glow. */
    public RotateAnimation glowAnimation = null;

    /** The current price of the offer. */
    public String price;

    /** The previous (non-discounted) price of the offer. */
    public String previousPrice;

    /** Whether to show particle effects on this promo. */
    public boolean showParticles = false;

    /** Particle effect around the offer icon. */
    public ParticleEmitter particleEffect;

    /** Container view for the particle emitter. */
    public ViewGroup particlesContainer;

    /** The call-to-action button. */
    public View ctaButton;

    /** Glow overlay that rotates behind the icon. */
    public ImageView glowView;

    /**
     * Number of hints offered. Any negative value, including this default, selects the no-ads
     * offer.
     */
    public int consumableAmount = -1;

    /**
     * Factory method that creates and shows the promo dialog.
     * <p>
     * @param activity  The activity to show the dialog in.
     * @param prevPrice The previous non-discounted price string.
     * @param price     The current discounted price string.
     * @param time      Timestamp associated with the promo.
     * @param consumableAmount Amount of hints offered, or a negative value for the no-ads offer.
     * @param showParticles    Whether to show particle effects.
     * @return true if the dialog was successfully shown.
     */
    public static boolean showPromo(FragmentActivity activity, String prevPrice, String price, long time, int consumableAmount, boolean showParticles) {
        try {
            // The tag must match the one used in show(). If a copy is already present, nothing is
            // logged and false is returned.
            NoAdsPromoDialog dialog = (NoAdsPromoDialog)activity.getSupportFragmentManager().findFragmentByTag("z0.c");
            if (dialog != null) {
                // already visible.
                return false;
            }
            dialog = new NoAdsPromoDialog();
            // The second setArguments replaces this empty bundle. The values put after that call
            // still arrive because the fragment keeps the same Bundle object.
            dialog.setArguments(new Bundle());
            Bundle args = new Bundle();
            dialog.setArguments(args);
            args.putString("prev", prevPrice);
            args.putString("price", price);
            args.putLong("time", time);
            args.putInt("consumable_amount", consumableAmount);
            args.putBoolean("show_particles", showParticles);
            if (consumableAmount >= 0) {
                AnalyticsLogger.instance.logSimpleEvent("promo_pop_up_hints_show");
            }
            else {
                // "offer" records whether a previous price was given, as "true" or "false".
                AnalyticsLogger.instance.logEventWithParams("promo_pop_up_no_ads_show", new Pair<>("offer", (prevPrice != null)+""));
            }
            dialog.show(activity.getSupportFragmentManager(), "z0.c");
            return true;
        } catch (Throwable t) {
            // Any exception reports false, though the show event may already have been logged.
            return false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.host = (HostActivityContract)this.getActivity();
        this.setRetainInstance(true);
        // Retained across configuration changes, so fields and glowAnimation survive activity
        // recreation.
        this.setStyle(
            STYLE_NORMAL,
            R.style.Theme_Reward);

        if ( getArguments() != null ) {
            Bundle arg = getArguments();
            this.price = arg.getString("price", null);
            this.previousPrice = arg.getString("prev", null);
            // The time is read but not stored.
            arg.getLong("time");
            this.showParticles = arg.getBoolean("show_particles");
            // Defaults to -1 when absent, which selects the no-ads layout.
            this.consumableAmount = arg.getInt("consumable_amount", -1);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Reward)).create();
        View noAdsDialog = getActivity().getLayoutInflater().inflate(R.layout.fragment_no_ads_promo, null, false);

        this.ctaButton = noAdsDialog.findViewById(R.id.reward_call_to_action);
        this.glowView = noAdsDialog.findViewById(R.id.reward_glow);
        this.particlesContainer = noAdsDialog.findViewById(R.id.particles_container);

        TextView timer = noAdsDialog.findViewById(R.id.reward_time_text);
        TextView title1 = noAdsDialog.findViewById(R.id.desc_1);
        TextView title0 = noAdsDialog.findViewById(R.id.desc_0);
        TextView title2 = noAdsDialog.findViewById(R.id.desc);
        TextView subtitle = noAdsDialog.findViewById(R.id.title);
        TextView subtitle1 = noAdsDialog.findViewById(R.id.subtitle);
        View tag = noAdsDialog.findViewById(R.id.promo_tag);
        View container = noAdsDialog.findViewById(R.id.prev_price_container);
        TextView prevPriceText = noAdsDialog.findViewById(R.id.price_prev);
        final ImageView rewardIcon = noAdsDialog.findViewById(R.id.icon);
        View closeButton = noAdsDialog.findViewById(R.id.close);

        timer.setText(price);
        // The previous price appears only on the no-ads offer, and only when one was given.
        if (previousPrice != null && this.consumableAmount < 0) {
            prevPriceText.setText(this.previousPrice);
            container.setVisibility(View.VISIBLE);
        }
        // The tag is hidden only for a no-ads offer without a previous price; hint offers always
        // show it.
        tag.setVisibility((this.previousPrice == null) && this.consumableAmount < 0 ? View.GONE : View.VISIBLE);

        View cancelButton = noAdsDialog.findViewById(R.id.cancel_button);

        // Buys the offer shown, the hints pack or no ads; MainActivity closes this when the purchase answers.
        this.ctaButton.setOnClickListener(v -> ((MainActivity) getActivity()).onCoinPackSelected(this.consumableAmount, -1, true));

        cancelButton.setOnClickListener(v -> dismiss());
        closeButton.setOnClickListener(v -> dismiss());
        // Hint offers hide the cancel button and leave only the close button and the
        // call-to-action.
        cancelButton.setVisibility( this.consumableAmount >= 0 ? View.GONE : View.VISIBLE);
        subtitle.setText(this.consumableAmount >= 0 ? R.string.special_offer_title : R.string.remove_ads_title);
        title1.setVisibility( this.consumableAmount >= 0 ? View.VISIBLE : View.GONE);
        title0.setVisibility( this.consumableAmount >= 0 ? View.VISIBLE : View.GONE);
        title2.setVisibility( this.consumableAmount < 0 ? View.VISIBLE : View.GONE);
        subtitle1.setVisibility( this.consumableAmount >= 0 ? View.VISIBLE : View.GONE);
        // Both strings are filled even for no-ads offers (with -1), but those views are hidden in
        // that case.
        title0.setText(getResources().getString(R.string.get_x_hints, this.consumableAmount));
        subtitle1.setText(getResources().getString( R.string.reward_x, this.consumableAmount ));
        rewardIcon.setImageResource( this.consumableAmount >= 0 ? R.drawable.icon_get_hints : R.drawable.icon_no_ads_big);

        // start glow effect + confetti
        this.glowAnimation = AnimationHelper.startSpinAnimation(this.glowView, this.glowAnimation);

        boolean enoughMemory = getActivity() != null && ((MainActivity)getActivity()).totalMemoryMb > 2800;
        // Particles need both more than 2800 MB of memory and the show_particles argument.
        if (enoughMemory && this.showParticles) {
            Drawable particleDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.particle_sparkle_yellow, null);
            int v = 2;
            // Shifting by 2 divides by 4, so each side is inset by a quarter of the drawable's
            // size, e.g. 64 x 64 gives 16 on every side.
            Rect hs = new Rect(particleDrawable.getIntrinsicWidth()>>v, particleDrawable.getIntrinsicHeight()>>v, particleDrawable.getIntrinsicWidth()>>v, particleDrawable.getIntrinsicHeight()>>v);

            this.particleEffect = AnimationHelper.showDiffOverlay(this.particlesContainer, rewardIcon, particleDrawable, hs, true);
        }

        dialog.setView(noAdsDialog);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // The particle effect is restored to its default value before detaching.
        if (this.particleEffect!=null) {
            this.particleEffect.stopTime = this.particleEffect.currentTime;
            this.particleEffect.update();
        }

        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
