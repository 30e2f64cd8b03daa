package app.promo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.galnero.diff.MainActivity;
import com.gamma.find.diff.R;
import com.google.android.material.imageview.ShapeableImageView;

import app.ui.widget.AnimationHelper;
import app.ui.widget.BitmapLoader;
import image.fetch.ImageLoader;
import app.diff.util.HostActivityContract;
import model.LevelData;
import transform.ImageTransform;
import particles.ParticleEmitter;

import java.io.File;

/**
 * Dialog fragment showing a newly unlocked image with a call-to-action. It cannot be cancelled,
 * and its cancel button stays hidden until a countdown of secondsLeft ticks has finished.
 */
public class RewardImageDialog extends DialogFragment {
    public static final String TAG = "z0.e";
    /** Default theme style for this dialog. */
    public static final int DEFAULT_STYLE = STYLE_NORMAL;

    /** The cancel button, hidden during the initial reward delay. */
    public TextView cancelButton;

    /** Rotation animation applied to the reward icon glow. */
    public RotateAnimation glowAnimation;

    /**
     * Hosting activity, cast in onCreate; it must implement HostActivityContract.
     */
    public HostActivityContract host;

    /** Metadata for the newly unlocked image. */
    public LevelData imageData = null;

    /** Whether the reward countdown is running. */
    public boolean countingDown;

    /** Whether the dialog has been torn down. */
    public boolean destroyed = false;

    /** Remaining seconds in the reward countdown. */
    public int secondsLeft = 3;

    /** The call-to-action button. */
    public View ctaButton;

    /** Particle effect that highlights the unlocked image. */
    public ParticleEmitter particleEffect;

    /** Container view for the particle emitter. */
    public ViewGroup particlesContainer;

    /** Whether the delayed start task has already been posted. */
    public boolean pulseStarted = false;

    /** Preview of the unlocked image. */
    public ShapeableImageView imagePreview;

    /** Glow overlay that rotates behind the preview image. */
    public ImageView glowView;
    /**
     * Ticks the countdown timer, decrementing the remaining seconds.
     * When the countdown reaches zero the cancel button becomes visible.
     */
    public void tickCountdown() {
        // Ticks still pending after dismissal, teardown or the end of the countdown stop here and
        // do not reschedule.
        if (!isAdded()
            || isDetached()
            || getActivity() == null
            || secondsLeft <= 0
            || destroyed) {
            countingDown = false;
            return;
        }
        // Starting from 3, ticks go 3, 2, 1, 0, and the button appears on the third tick.
        secondsLeft--;
        if (secondsLeft <= 0) {
            countingDown = false;
            // Show X button and fade it in
            cancelButton.setVisibility(View.VISIBLE);
            // Alpha starts at 0 so the 400 ms animation fades in from fully transparent.
            cancelButton.setAlpha(0f);
            cancelButton.clearAnimation();
            cancelButton.animate()
            .alpha(1f)
            .setDuration(400)
            .setListener(new FadeInEndListener());
        } else {
            // The Handler binds to the calling thread's Looper, so this must run on a thread that
            // has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tickCountdown();
                }
            }, 1000);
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
        this.setStyle(
                DEFAULT_STYLE,
                R.style.Theme_Reward);
        if ( getArguments() != null ) {
            Bundle arg = getArguments();
            this.imageData = arg.getParcelable("image_list_data");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set before the visibility check below, so the cancel button starts hidden while
        // secondsLeft > 0. Once the count reaches 0 (kept by instance retention), a recreated
        // dialog shows it at once.
        countingDown = true;
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_Reward)).create();

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View layout = inflater.inflate(R.layout.fragment_new_special_dialog, null, false);

        final View container = layout.findViewById(R.id.image_preview_container);
        this.imagePreview = layout.findViewById(R.id.image_preview);
        this.ctaButton = layout.findViewById(R.id.reward_call_to_action);

        TextView title = layout.findViewById(R.id.title);

        this.glowView = layout.findViewById(R.id.reward_glow);
        this.particlesContainer = layout.findViewById(R.id.particles_container);

        // The host must be a MainActivity; the cast throws otherwise.
        MainActivity mainActivity = (MainActivity)getActivity();
        // clear the pending new special unlock
        mainActivity.settings.dailyPrefs.edit().putLong("new_special_unlock_id", -1L).apply();

        // imageData comes from the "image_list_data" argument and must be present. Indices up to
        // lastBundledImage(chapter) load from bundled assets, higher ones from the cache file on the
        // device. Both are loaded at 160 x 160.
        if (imageData.imageNr <= ImageLoader.lastBundledImage(imageData.chapter)) {
            String path = BitmapLoader.buildFilePath(imageData.chapter, imageData.group, imageData.imageNr, false);
            Glide.with(this)
                    .load(Uri.parse("file:///android_asset/" + path)).override(160, 160).transform(new ImageTransform()).dontAnimate()
                    .into(this.imagePreview);
        }
        else {
            Context appContext = this.getActivity().getApplicationContext();
            File cacheFile = BitmapLoader.getCacheFile(appContext, imageData.chapter, imageData.group, imageData.imageNr, false);
            Glide.with(this)
                    .load(Uri.parse("file://" + cacheFile.getAbsolutePath())).override(160, 160).transform(new ImageTransform()).dontAnimate()
                    .into(this.imagePreview);
        }

        cancelButton = layout.findViewById(R.id.cancel_button);

        final View.OnClickListener onClickListener = v -> {
            // Opens the unlocked special level.
            ((MainActivity) getActivity()).onLevelSelected(imageData);
            dismiss();
        };
        ctaButton.setOnClickListener(onClickListener);
        container.setOnClickListener(onClickListener);

        cancelButton.setOnClickListener(v -> dismiss());

        // Hide X button initially (only visible when countdown finishes)
        if (countingDown && secondsLeft > 0) {
            cancelButton.setVisibility(View.INVISIBLE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }

        // Both the Dialog and the fragment are made non-cancelable, so neither an outside touch
        // nor the back key dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);

        glowAnimation = AnimationHelper.startSpinAnimation(this.glowView, glowAnimation);

        Drawable particleDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.particle_sparkle_yellow, null);
        // Particles appear only when the device has more than 2800 MB of memory.
        boolean enoughMemory = getActivity() != null && ((MainActivity)getActivity()).totalMemoryMb > 2800;
        if (enoughMemory) {
            this.particleEffect = AnimationHelper.showDiffOverlay(this.particlesContainer, container, particleDrawable, new Rect(0, 0, 0, 0), false);
        }

        // Guards against posting the delayed start task again when the dialog is recreated for the
        // retained fragment.
        if (!this.pulseStarted) {
            new Handler().postDelayed(this::tickCountdown, 1000);
            this.pulseStarted = true;
        }

        dialog.setView(layout);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Lets pending countdown ticks see the teardown and stop.
        this.destroyed = true;
    }

    @Override
    public void onDetach() {
        // The particle effect is restored to its default value before the fragment leaves the
        // activity.
        if (this.particleEffect!=null) {
            this.particleEffect.stopTime = this.particleEffect.currentTime;
            this.particleEffect.update();
        }

        super.onDetach();

        this.countingDown = false;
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
