/*
 * Shows the game's modal reward pop-up in three situations: out of lives, out of time, or a found
 * gift (presentIndex of 0 or more). The pop-up is backed either by a rewarded interstitial that
 * plays by itself when a countdown ends, or by a rewarded video the player starts. showIfAvailable
 * picks the ad kind and shows the fragment. onCreateDialog builds the views, rolls gift contents
 * from remote chances and starts a one-second countdown, and refreshUi redraws every view from the
 * shared flags interstitial, giftOpened, openCount, secondsLeft and dialogReady. Ad outcomes and
 * dismissal feed handleAdResult, which resumes the game fragment, asks it to show another ad,
 * shows game over or moves to the next level, depending on dialogType. Gifts are credited through
 * onGiftOpened and grantReward, which also unlock puzzle pieces and load their image into a shaped
 * crop view.
 */
package app.reward;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import ads.AdUnit;
import ads.RewardedInterstitialDismissCallback;
import ads.RewardListener;

import app.diff.util.GameOverRewardListener;
import app.diff.util.ResultDialogListener;
import app.diff.util.RewardedAdListener;

import app.ui.widget.AnimationHelper;
import app.ui.widget.BitmapLoader;
import app.ui.widget.EdgeTranslateAnimation;
import app.ui.widget.Quad;

import puzzle.PuzzlePieces;

import com.bumptech.glide.Glide;
import com.galnero.diff.CompareImagesFragment;
import com.galnero.diff.MainActivity;
import com.galnero.diff.services.RemoteConfig;
import com.galnero.diff.utils.PatternTable;
import com.galnero.diff.utils.ShapeCropImageView;
import com.gamma.find.diff.R;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

import data.StagesContract;
import text.StringUtils;
import daily.reminder.AnalyticsLogger;
import image.fetch.ImageFetchFragment;

import particles.ParticleEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Created through showIfAvailable, which sets the mode fields directly on the instance rather than
 * in the arguments; setRetainInstance(true) in onCreate keeps them, and the rolled rewards, when
 * the activity is recreated.
 */
public class RewardDialog extends DialogFragment {
    /**
     * Set only by the cancel and skip buttons; passed to handleAdResult on dismissal, where it
     * leads to game over for dialog types 0 and 1.
     */
    public boolean closeRequested;
    public RotateAnimation sparkleAnimation;
    public TextView skipAdButton;
    public boolean interstitial;
    public EdgeTranslateAnimation slideAwayAnim;
    public View[] oscillatorContainers;
    public TextView rewardTimeText;
    public View specialImageView;
    /**
     * Whether the last ad paid out; cleared when the countdown ends and set by the ad callback's
     * onRewardEarned.
     */
    public boolean rewarded;
    /**
     * True from the end of onCreateDialog until the countdown finishes or the fragment detaches;
     * onDismiss and the cancel button visibility read it.
     */
    public boolean dialogReady;
    public boolean outOfTime;
    public final int[] presentIcons;
    /**
     * Index into presentIcons; a negative value means the lives/time mode, 0 or more means gift
     * mode.
     */
    public int presentIndex;
    public int stage;
    public ImageView rewardGlow;
    public ViewGroup particlesContainer;
    public int hintReward;
    public View counterContainer;
    public View rootView;
    public EdgeTranslateAnimation slideInAnim;
    public ParticleEmitter particleEmitter;
    public View watchVideoAction;
    public TextView cancelButton;
    public TextView descText;
    public ViewGroup giftContainer;
    /**
     * Quad entries (group id, piece count, locked count) preloaded by loadPieces for the first
     * grant; grantReward clears it, so a later grant takes new pieces.
     */
    public ArrayList pieceList;
    /**
     * How many times onGiftOpened has run: 1 is the base gift, 2 the doubled extra, and many UI
     * and ad choices test openCount < 2.
     */
    public int openCount;
    public ShapeCropImageView cropImageView;
    /**
     * Coins, hints and pieces per gift use -1 to mean not rolled yet, which lets onCreateDialog
     * roll them only once per instance.
     */
    public int coinReward;
    public RewardItemViewHolder[] rewardItems;
    public boolean dismissed;
    public View oscillatorContainer;
    public TextView titleText;
    public int puzzlePieces;
    public boolean giftOpened;
    /**
     * Factor applied to the amounts shown for an opened gift; it starts at 1, and a later opening
     * grants multiplier - 1 more so the credited total matches the shown amounts.
     */
    public int multiplier;
    public ImageView iconImage;
    public boolean autoCloseScheduled;
    public View movingNeedle;
    public final int[] giftIcons;
    /**
     * Read from the "dilaog_type" argument in onCreate; selects the branch (0, 1 or 2) taken in
     * handleAdResult.
     */
    public int dialogType;
    /**
     * Countdown length; onCreate sets 5 for interstitial mode and 3 otherwise, and countdown
     * subtracts one each second.
     */
    public int secondsLeft;
    public final static int DEFAULT_TYPE = 0;
    public final int[] heartIcons;
    public final int[] timeIcons;
    public TextView timerText;
    /**
     * Set when an interstitial countdown ends outside gift mode; together with a cleared
     * dialogReady, it makes onDismiss skip its first handleAdResult call, because the ad callback
     * makes that call itself.
     */
    public boolean pendingDismiss;

    /**
     * Defaults describe a lives/time dialog in rewarded mode; showIfAvailable overwrites the mode
     * fields before the fragment is shown.
     */
    public RewardDialog() {
        this.slideInAnim = null;
        this.slideAwayAnim = null;
        this.secondsLeft = 5;
        this.rewarded = false;
        this.stage = 1;
        this.multiplier = 1;
        this.dismissed = false;
        this.interstitial = false;
        this.outOfTime = false;
        this.pendingDismiss = false;
        this.presentIndex = -1;
        this.giftOpened = false;
        this.coinReward = -1;
        this.hintReward = -1;
        this.puzzlePieces = -1;
        this.dialogType = DEFAULT_TYPE;
        this.autoCloseScheduled = false;
        this.closeRequested = false;
        this.openCount = 0;
        this.pieceList = null;
        // Indexed by seconds left in interstitial mode through getStatusIcon, clamped to 0..5.
        this.heartIcons = new int[]{R.drawable.icon_heart_5, R.drawable.icon_heart_4, R.drawable.icon_heart_3, R.drawable.icon_heart_2, R.drawable.icon_heart_1, R.drawable.icon_heart_0};
        this.timeIcons = new int[]{R.drawable.icon_time_0, R.drawable.icon_time_1, R.drawable.icon_time_2, R.drawable.icon_time_3, R.drawable.icon_time_4, R.drawable.icon_time_5};
        this.presentIcons = new int[]{R.drawable.icon_present_big_1, R.drawable.icon_present_big_2, R.drawable.icon_present_big_3, R.drawable.icon_present_big_4, R.drawable.icon_present_big_5, R.drawable.icon_present_big_6, R.drawable.icon_present_big_7, R.drawable.icon_present_big_8, R.drawable.icon_present_big_9, R.drawable.icon_present_big_10};
        // Icons for reward items 0 (coins) and 2 (hints); item 1 keeps its layout icon because it
        // is the shaped puzzle view.
        this.giftIcons = new int[]{R.drawable.icon_coins, R.drawable.icon_puzzle_piece, R.drawable.icon_reward_hint};
    }

    /**
     * Returns true only when a dialog was actually shown. Example: an interstitial is requested
     * but not loaded while a rewarded video is, so the first block switches to rewarded mode and
     * the dialog shows a watch action. Any exception, including a failed cast of the activity to
     * MainActivity, returns false.
     */
    public static boolean showIfAvailable(FragmentActivity activity, boolean interstitial, boolean outOfTime, int presentIndex, int dialogType) {
        try {
            if (interstitial) {
                AdUnit adManager = AdUnit.instance;
                // Falls back to rewarded mode when the rewarded interstitial is not loaded but a
                // rewarded video is, or when the user has no ads.
                if (!adManager.isRewardedInterstitialReady(activity.getApplicationContext()) && (adManager.isRewardedReady(activity.getApplicationContext()) || ((MainActivity) activity).isNoAds(true))) {
                    interstitial = false;
                }
            }
            // The reverse swap: with no rewarded video but a loaded rewarded interstitial,
            // interstitial mode is used.
            if (!interstitial && !AdUnit.instance.isRewardedReady(activity.getApplicationContext()) && AdUnit.instance.isRewardedInterstitialReady(activity.getApplicationContext())) {
                interstitial = true;
            }
            if (activity == null || AdUnit.instance == null) {
                return false;
            }
            // Final gate: the chosen mode must have its ad loaded, except that rewarded mode also
            // passes for no-ads users.
            if (!interstitial || !AdUnit.instance.isRewardedInterstitialReady(activity.getApplicationContext())) {
                if (!(!interstitial && (AdUnit.instance.isRewardedReady(activity.getApplicationContext()) || ((MainActivity) activity).isNoAds(true)))) {
                    return false;
                }
            }
            // Only one dialog at a time, tracked by the fragment tag it is shown under.
            if (activity.getSupportFragmentManager().findFragmentByTag("x0.e") != null) {
                return false;
            }
            if (presentIndex >= 0) {
                AnalyticsLogger.instance.logEventWithParams("gift_pop_up_show", new Pair<>("ad_type", interstitial ? "interstitial" : "reward"));
            }
            RewardDialog rewardDialog = new RewardDialog();
            rewardDialog.setArguments(new Bundle());
            rewardDialog.interstitial = interstitial;
            rewardDialog.outOfTime = outOfTime;
            rewardDialog.presentIndex = presentIndex;
            // Only the dialog type travels in the arguments; the other mode values live in
            // instance fields.
            Bundle bundle = new Bundle();
            bundle.putInt("dilaog_type", dialogType);
            rewardDialog.setArguments(bundle);
            rewardDialog.show(activity.getSupportFragmentManager(), "x0.e");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    // The config array holds pairs of [threshold, reward]; the first threshold above rand wins.
    public static int rollReward(int rand, JSONArray config) throws JSONException {
        // Example with the default hint chances [600, 1, 850, 2, 1000, 3]: rand 700 fails 700 <
        // 600, passes 700 < 850, and returns 2. Rolls come from nextInt(1000), so a last threshold
        // of 1000 always matches. An empty array returns 0, and an odd-length array whose final
        // threshold matches throws JSONException.
        for (int i = 0; i < config.length(); i += 2) {
            if (rand < config.getInt(i)) {
                return config.getInt(i + 1);
            }
        }
        return 0;
    }

    /**
     * Fades target from transparent to opaque over 500 ms and keeps the end state, making an
     * INVISIBLE target VISIBLE first. With delay > 0 the start is posted to a Handler and skipped
     * if the fragment has detached by then.
     */
    public final void fadeIn(final View target, int delay, int duration, float fromOpacity, float toOpacity, final CompareImagesFragment.AnimationCallback callback) {
        final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setFillAfter(true);
        animation.setDuration(500L);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // The callback and clearAnimation run only while the fragment is still attached,
                // so an animation ending after dismissal touches nothing.
                if (!RewardDialog.this.isDetached() && RewardDialog.this.isAdded()) {
                    if (callback != null) {
                        callback.onFinished();
                    }
                    target.clearAnimation();
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (delay > 0) {
            new Handler().postDelayed(() -> {
                if (RewardDialog.this.isDetached()) {
                    return;
                }
                if (target.getVisibility() == View.INVISIBLE) {
                    target.setVisibility(View.VISIBLE);
                }
                target.startAnimation(animation);
            }, (long) delay);
            return;
        }
        if (target.getVisibility() == View.INVISIBLE) {
            target.setVisibility(View.VISIBLE);
        }
        target.startAnimation(animation);
    }

    /**
     * In rewarded mode the icon depends only on outOfTime. In interstitial mode timeLeft is
     * clamped to 0..5; for example, 7 gives index 5 and -1 gives index 0.
     */
    public final int getStatusIcon(int timeLeft) {
        if (!interstitial) {
            return outOfTime ? R.drawable.icon_time_alarm : R.drawable.icon_heart_broken;
        }
        if (outOfTime) {
            return timeIcons[Math.min(timeIcons.length - 1, Math.max(0, timeLeft))];
        }
        return heartIcons[Math.min(heartIcons.length - 1, Math.max(0, timeLeft))];
    }

    /**
     * Credits amount times each rolled reward, and only once the gift is open. Example: coinReward
     * 15 with amount 1 adds 15 coins; a doubled second opening with multiplier 2 calls this with
     * amount 1 again, for 30 in total.
     */
    public final void grantReward(int amount) {
        int i = 0;
        if (this.giftOpened) {
            // Records that a gift has been opened; refreshUi shows specialImageView only after
            // this flag is set.
            if (!((MainActivity) getActivity()).settings.dailyPrefs.getBoolean("has_opened_first_gift", false)) {
                ((MainActivity) getActivity()).settings.dailyPrefs.edit().putBoolean("has_opened_first_gift", true).apply();
            }
            if (this.multiplier > 1) {
                while (true) {
                    RewardItemViewHolder[] items = this.rewardItems;
                    if (i >= items.length) {
                        break;
                    }
                    items[i].rewardTitle.setTextColor(getResources().getColor(R.color.gift_opened_text_color));
                    i++;
                }
            }
            if (this.hintReward > 0) {
                ((MainActivity) getActivity()).rewardManager.addHints(this.hintReward * amount);
            }
            if (this.coinReward > 0) {
                ((MainActivity) getActivity()).settings.addCoins(amount * this.coinReward);
            }
            int pieces = this.puzzlePieces;
            if (pieces > 0) {
                List list = this.pieceList;
                if (list == null) {
                    // Without a preloaded list, amount × puzzlePieces new pieces are taken here.
                    list = PuzzlePieces.takePieces(amount * pieces, true, getActivity());
                }
                i = 0;
                while (i < list.size()) {
                    Quad quad = (Quad) list.get(i);
                    int groupId = (int) quad.first;
                    int pieceCount = (int) quad.second;
                    int lockedCount = (int) quad.third;
                    // Grids are square: 9 pieces give a 3×3 grid and ninePatterns, 4 give
                    // fourPatterns, and any other count uses sixteenPatterns.
                    int gridSide = (int) Math.sqrt((double) pieceCount);
                    // Only the preloaded list is written back: its locked count is stored for the
                    // group, and a fully unlocked group becomes the last viewed level.
                    if (this.pieceList != null) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("locked", Integer.valueOf(lockedCount));
                        getActivity().getContentResolver().update(StagesContract.CONTENT_URI, contentValues, "group_id = ? ", new String[]{StringUtils.concatNumberText(groupId, "")});
                        if (lockedCount <= 0) {
                            ((MainActivity) getActivity()).settings.dailyPrefs.edit().putLong("last_viewed_journey_lvl", groupId).apply();
                        }
                    }
                    String[] nxnPuzzleRects = gridSide == 3 ? PatternTable.ninePatterns : gridSide == 2 ? PatternTable.fourPatterns : PatternTable.sixteenPatterns;
                    // The shape shown is the last unlocked piece; with 9 pieces and 4 still
                    // locked, the index is 9 - 4 - 1 = 4.
                    this.cropImageView.setShapes(new String[]{nxnPuzzleRects[(pieceCount - lockedCount) - 1]}, gridSide, gridSide, (pieceCount - lockedCount) - 1);
                    // The group image is read from the cache file when it exists; otherwise it is
                    // downloaded first and loaded in the callback, which rechecks that the dialog
                    // is still active.
                    File cacheFile = BitmapLoader.getCacheFile(getActivity().getApplicationContext(), 6, groupId, 0, false);
                    if (!cacheFile.exists()) {
                        ((MainActivity) getActivity()).downloadLevelImage(groupId, new ImageFetchFragment.Listener() {
                            public void onDone() {
                                if (RewardDialog.this.isActive() && cacheFile != null && RewardDialog.this.cropImageView != null) {
                                    Glide.with(RewardDialog.this).load(Uri.parse("file://" + cacheFile.getAbsolutePath())).override(500, 500).dontAnimate().into(RewardDialog.this.cropImageView);
                                }
                            }
                        });
                    } else if (isActive() && this.cropImageView != null) {
                        Glide.with(this).load(Uri.parse("file://" + cacheFile.getAbsolutePath())).override(500, 500).dontAnimate().into(this.cropImageView);
                    }
                    i++;
                }
                // Cleared so a second grant neither reuses nor rewrites the same pieces.
                this.pieceList = null;
            }
            // The event name records whether the gift was doubled, and the ad type parameter
            // records which mode paid for it.
            AnalyticsLogger.instance.logEventWithParams(this.multiplier > 1 ? "gift_reward_x2" : "gift_reward", Pair.create("hints", "" + this.hintReward), Pair.create("coins", "" + this.coinReward), Pair.create("extra_hints", "extra_hints" + this.hintReward), new Pair<>("ad_type", this.interstitial ? "interstitial" : "reward"));
        }
    }

    public final void countdown() {
        int i;
        if (isAdded() && !isDetached() && getActivity() != null && (i = this.secondsLeft) > 0 && !this.dismissed) {
            this.secondsLeft = i - 1;
            if (this.interstitial) {
                // The timer text only changes in interstitial mode; rewarded mode counts down
                // silently until its cancel button appears.
                updateTimer(i - 1);
            }
            if (this.secondsLeft > 0) {
                new Handler().postDelayed(this::countdown, 1000L);
                return;
            }
            // rewarded is reset so only a reward from the coming ad counts; a cleared dialogReady,
            // together with pendingDismiss, tells onDismiss that the ad callback handles the
            // result.
            this.rewarded = false;
            this.dialogReady = false;
            if (this.interstitial) {
                if (this.presentIndex < 0) {
                    this.pendingDismiss = true;
                }
                AdUnit adManager = AdUnit.instance;
                FragmentActivity activity = getActivity();
                AdUnit.RewardedCallback rewardedCallback = new AdUnit.RewardedCallback() {
                    @Override
                    public void onRewardEarned(boolean granted) {
                        RewardDialog.this.rewarded = granted;
                    }

                    @Override
                    public void onAdDismissed(boolean earned) {
                        RewardDialog rewardDialog = RewardDialog.this;
                        // Captured before the no-reward branch may switch the dialog to rewarded
                        // mode, so handleAdResult sees the mode the ad was shown in.
                        boolean wasInterstitial = rewardDialog.interstitial;
                        // Earned in gift mode opens the gift and keeps the dialog; earned
                        // otherwise dismisses it. Not earned switches to rewarded mode when a
                        // video is ready, so the player can still watch one, and dismisses
                        // otherwise.
                        if (earned) {
                            if (rewardDialog.presentIndex < 0) {
                                try {
                                    rewardDialog.dismiss();
                                } catch (Throwable ignored) {
                                }
                            } else {
                                rewardDialog.onGiftOpened();
                                rewardDialog.refreshUi();
                            }
                        } else if (AdUnit.instance.isRewardedReady(rewardDialog.getActivity().getApplicationContext())) {
                            rewardDialog.interstitial = false;
                            rewardDialog.refreshUi();
                        } else {
                            try {
                                rewardDialog.dismiss();
                            } catch (Throwable ignored) {
                            }
                        }
                        // Called with rewardedAdResult false; outside gift mode onDismiss then
                        // skips its own false-result call, since pendingDismiss is set and
                        // dialogReady is cleared.
                        rewardDialog.handleAdResult(false, rewardDialog.rewarded, rewardDialog.giftOpened, rewardDialog.openCount, wasInterstitial, false);
                    }
                };
                if (activity == null) {
                    return;
                }
                RewardedInterstitialAd rewardedInterstitialAd = adManager.rewardedInterstitialAd;
                if (rewardedInterstitialAd != null) {
                    // The full-screen content callback and the reward listener both report into
                    // the same rewardedCallback built above.
                    adManager.earnedReward = false;
                    rewardedInterstitialAd.setFullScreenContentCallback(new RewardedInterstitialDismissCallback(activity, rewardedCallback, adManager));
                    adManager.rewardedInterstitialAd.show(activity, new RewardListener(adManager, rewardedCallback));
                    return;
                }
                // With no loaded ad, a load starts unless one is already running; the dialog stays
                // open with the timer at 0.
                if (!adManager.rewardedInterstitialLoading) {
                    adManager.loadRewardedInterstitialAd(activity);
                }
                return;
            } else {
                // Rewarded mode plays nothing by itself; the cancel button fades in over 400 ms,
                // unless the gift is already open.
                if (!this.giftOpened) {
                    this.cancelButton.setVisibility(View.VISIBLE);
                    this.cancelButton.setAlpha(0.0f);
                    this.cancelButton.clearAnimation();
                    this.cancelButton.animate().alpha(1.0f).setDuration(400).setListener(new AnimationEndListener());
                }
                return;
            }
        }
        this.dialogReady = false;
    }

    /**
     * Guards UI work done later in image loads and other callbacks.
     */
    public final boolean isActive() {
        return getActivity() != null && isAdded() && !isDetached();
    }

    /**
     * Acts only on the game fragment found under its tag, and only while it is active. A false
     * rewardedAdResult carries the ad or close outcome, a true one the final dismissal. Types 0
     * and 1 act only on false; type 2 shows the next-level popup on true and, on false, may offer
     * a rewarded video.
     */
    public final void handleAdResult(boolean rewardedAdResult, boolean rewarded, boolean giftOpened, int openCount, boolean interstitial, boolean closeRequested) {
        if (getActivity() == null || isDetached()) {
            return;
        }
        CompareImagesFragment game = (CompareImagesFragment) getActivity().getSupportFragmentManager().findFragmentByTag("compareimagesdd_");
        if (game != null && game.isActive()) {
            switch (this.dialogType) {
                case 0:
                    if (!rewardedAdResult) {
                        // A close request always leads to game over, and so does a rewarded-mode
                        // dialog without a reward. An interstitial without a reward does nothing
                        // here.
                        if (!closeRequested && interstitial && rewarded) {
                            // The interstitial paid out, so the game resumes instead of ending.
                            game.onLifeLost(0);
                            game.level.timeSpent = game.gameTimerSeconds - game.secondaryTimerLimit;
                            game.resetLevelStartTime();
                            game.setTimerPaused(false);
                            game.saveProgress(true, false);
                        } else if (!closeRequested && !interstitial && rewarded) {
                            // Rewarded mode with rewarded set: the game fragment now shows the
                            // rewarded video, and the listener handles its outcome.
                            AdUnit.instance.showRewardedAd(game.getActivity(), new RewardedAdListener(game));
                        } else if (closeRequested || !interstitial) {
                            game.showGameOver(true, false, false, false, true, false);
                        }
                    }
                    break;
                case 1:
                    if (!rewardedAdResult) {
                        // Same as type 0, except the time spent is left unchanged and the timer is
                        // not unpaused here.
                        if (!closeRequested && interstitial && rewarded) {
                            game.onLifeLost(0);
                            game.resetLevelStartTime();
                            game.saveProgress(true, false);
                        } else if (!closeRequested && !interstitial && rewarded) {
                            AdUnit.instance.showRewardedAd(game.getActivity(), new GameOverRewardListener(game));
                        } else if (closeRequested || !interstitial) {
                            game.showGameOver(true, false, false, false, true, false);
                        }
                    }
                    break;
                case 2:
                    if (rewardedAdResult) {
                        game.showNextLevelPopup();
                    } else if ((!giftOpened || openCount < 2) && rewarded && !interstitial) {
                        if (!AdUnit.instance.showRewardedAd(game.getActivity(), new ResultDialogListener(game))) {
                            Toast.makeText(game.getContext(), R.string.video_ad_not_available, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Takes one piece with false, where grantReward passes true, so the puzzle item can be shown
     * before the gift opens. It sets the crop shape and image for each entry and returns how many
     * entries came back; 0 makes onCreateDialog zero puzzlePieces.
     */
    public final int loadPieces() {
        String[] nxnPuzzleRects;

        this.pieceList = PuzzlePieces.takePieces(1, false, getActivity());
        for (int i = 0; i < this.pieceList.size(); i++) {
            final Quad quad = (Quad) this.pieceList.get(i);
            final int groupId = (int) quad.first;
            int pieceCount = (int) quad.second;
            int lockedCount = (int) quad.third;
            int gridSide = (int) Math.sqrt((double) pieceCount);
            if (gridSide == 3) {
                nxnPuzzleRects = PatternTable.ninePatterns;
            } else {
                nxnPuzzleRects = gridSide == 2 ? PatternTable.fourPatterns : PatternTable.sixteenPatterns;
            }
            this.cropImageView.setShapes(new String[]{nxnPuzzleRects[(pieceCount - lockedCount) - 1]}, gridSide, gridSide, (pieceCount - lockedCount) - 1);
            final File cacheFile = BitmapLoader.getCacheFile(getActivity().getApplicationContext(), 6, groupId, 0, false);
            if (!cacheFile.exists()) {
                ((MainActivity) getActivity()).downloadLevelImage(groupId, new ImageFetchFragment.Listener() {
                    public void onDone() {
                        if (RewardDialog.this.isActive() && cacheFile != null && RewardDialog.this.cropImageView != null) {
                            Glide.with(RewardDialog.this).load(Uri.parse("file://" + cacheFile.getAbsolutePath())).override(500, 500).dontAnimate().into(RewardDialog.this.cropImageView);
                        }
                    }
                });
            } else if (isActive() && this.cropImageView != null) {
                Glide.with(this).load(Uri.parse("file://" + cacheFile.getAbsolutePath())).override(500, 500).dontAnimate().into(this.cropImageView);
            }
        }
        return this.pieceList.size();
    }

    /**
     * The first opening grants the base amounts (amount 1); each later opening grants multiplier -
     * 1 more. With multiplier 2 the total is twice the base, and with multiplier 1 nothing more is
     * added.
     */
    public final void onGiftOpened() {
        this.giftOpened = true;
        int opens = this.openCount + 1;
        this.openCount = opens;
        if (opens <= 1) {
            grantReward(1);
        } else if (this.multiplier > 1) {
            grantReward(this.multiplier - 1);
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Runs after showIfAvailable has set interstitial, so the countdown length already matches the
     * mode.
     */
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        // Keeps this instance, including the mode fields and rolled rewards, across activity
        // recreation.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Reward);
        this.secondsLeft = this.interstitial ? 5 : 3;
        if (getArguments() != null) {
            this.dialogType = getArguments().getInt("dilaog_type", 0);
        }
    }

    /**
     * Builds in order: views, reward item holders, gift contents (gift mode only), click handlers,
     * then the countdown and a first refreshUi. Back and outside taps are disabled here; refreshUi
     * enables them once the gift is open.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.dismissed = false;
        FragmentActivity activity = getActivity();
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.Theme_Reward);
        AlertDialog dialog = new AlertDialog.Builder(contextThemeWrapper).create();
        View layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_interstitial, null, false);
        this.rootView = layout;
        this.particlesContainer = layout.findViewById(R.id.particles_container);
        this.timerText = layout.findViewById(R.id.timer_text);
        this.iconImage = layout.findViewById(R.id.icon);
        this.rewardGlow = layout.findViewById(R.id.reward_glow);
        this.giftContainer = layout.findViewById(R.id.gift_contents_container);
        this.skipAdButton = layout.findViewById(R.id.skip_ad);
        this.watchVideoAction = layout.findViewById(R.id.watch_vid_action);
        this.rewardTimeText = layout.findViewById(R.id.reward_time_text);
        this.titleText = layout.findViewById(R.id.title);
        this.descText = layout.findViewById(R.id.desc);
        this.counterContainer = layout.findViewById(R.id.counter_container);
        this.cancelButton = layout.findViewById(R.id.cancel_button);

        this.oscillatorContainer = layout.findViewById(R.id.oscialtaor_container);
        this.movingNeedle = layout.findViewById(R.id.moving_needle);
        this.specialImageView = layout.findViewById(R.id.special_image_view);
        this.oscillatorContainers = new View[2];
        this.oscillatorContainers[0] = layout.findViewById(R.id.oscialtaor_container_1);
        this.oscillatorContainers[1] = layout.findViewById(R.id.oscialtaor_container_2);
        updateTimer(this.secondsLeft);
        this.specialImageView.setVisibility(View.VISIBLE);
        // One holder per child of the gift container, in the order coins, pieces, hints, matching
        // giftIcons and the showMessage calls below.
        this.rewardItems = new RewardItemViewHolder[this.giftContainer.getChildCount()];
        for (int i = 0; i < this.rewardItems.length; i++) {
            View itemView = this.giftContainer.getChildAt(i);

            this.rewardItems[i] = new RewardItemViewHolder(itemView);
            if (i != 1) {
                this.rewardItems[i].icon.setImageResource(this.giftIcons[i]);
            }
        }
        // Item 1's icon is the shaped view that grantReward and loadPieces draw puzzle pieces
        // into.
        this.cropImageView = (ShapeCropImageView) this.rewardItems[1].icon;
        if (this.presentIndex >= 0) {
            // All three still at -1 means this instance has not rolled yet, so a recreated dialog
            // keeps the same gift.
            if (this.hintReward < 0 && this.coinReward < 0 && this.puzzlePieces < 0) {
                try {
                    RemoteConfig remoteConfig = RemoteConfig.instance;
                    // Used when the remote value cannot be read
                    String giftChances = "{\"hints\":[600, 1, 850, 2, 1000, 3],  \"coins\": [500, 10, 900, 15, 1000, 30], \"pieces\": [500, 0, 1000, 1]}";
                    try {
                        giftChances = remoteConfig.config.getString("gift_chances");
                    } catch (Throwable ignored) {
                    }
                    JSONObject chances = new JSONObject(giftChances);
                    JSONArray hintChances = chances.has("hints") ? chances.getJSONArray("hints") : new JSONArray();
                    JSONArray coinChances = chances.has("coins") ? chances.getJSONArray("coins") : new JSONArray();
                    JSONArray pieceChances = chances.has("pieces") ? chances.getJSONArray("pieces") : new JSONArray();
                    Random random = new Random();
                    // Each reward has its own roll in 0..999. Example with the defaults: a coin
                    // roll of 920 fails 500 and 900 and matches 1000, giving 30 coins; a piece
                    // roll below 500 gives 0 pieces.
                    int hintRoll = random.nextInt(1000);
                    int coinRoll = random.nextInt(1000);
                    int pieceRoll = random.nextInt(1000);
                    // No-ads users never receive hints.
                    this.hintReward = (getActivity() == null || !((MainActivity) getActivity()).isNoAds(true)) ? rollReward(hintRoll, hintChances) : 0;
                    this.coinReward = rollReward(coinRoll, coinChances);
                    int pieces = rollReward(pieceRoll, pieceChances);
                    this.puzzlePieces = pieces;
                    // If pieces were rolled but none could be taken, the count drops to 0 so the
                    // puzzle item stays hidden.
                    if (pieces > 0 && loadPieces() == 0) {
                        this.puzzlePieces = 0;
                    }
                } catch (JSONException e) {
                    // Malformed chances JSON, whether remote or default, ends in a
                    // RuntimeException.
                    throw new RuntimeException(e);
                }
            }
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.particle_sparkle_white, null);
            // Particles run only on devices with more than 2800 MB of memory, and only before the
            // gift is opened.
            boolean showParticles = getActivity() != null && ((MainActivity) getActivity()).totalMemoryMb > 2800.0d;
            if (drawable != null && !this.giftOpened && showParticles) {
                this.particleEmitter = AnimationHelper.showDiffOverlay(this.particlesContainer, this.iconImage, drawable, new Rect(drawable.getIntrinsicWidth() >> 1, drawable.getIntrinsicHeight() >> 1, drawable.getIntrinsicWidth() >> 1, drawable.getIntrinsicHeight()), false);
            }

            // Amounts shown before opening; refreshUi replaces them with amounts times multiplier
            // when no doubling is offered.
            this.rewardItems[0].showMessage(getResources().getColor(R.color.reward_earn_color_3), getResources().getString(R.string.reward_plus, this.coinReward));
            this.rewardItems[1].showMessage(getResources().getColor(R.color.reward_earn_color_3), getResources().getString(R.string.reward_plus, this.puzzlePieces));
            this.rewardItems[2].showMessage(getResources().getColor(R.color.white), getResources().getString(R.string.reward_plus, this.hintReward));
            this.rewardItems[0].root.setVisibility(this.coinReward > 0 ? View.VISIBLE : View.GONE);
            // The piece item also needs a non-empty preloaded list.
            this.rewardItems[1].root.setVisibility(this.puzzlePieces > 0 && this.pieceList != null && this.pieceList.size() > 0 ? View.VISIBLE : View.GONE);
            this.rewardItems[2].root.setVisibility(this.hintReward > 0 ? View.VISIBLE : View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.titleText.getLayoutParams();
            // Gift mode swaps in gift-specific spacing for the title's bottom margin and the top
            // margins of the description and watch action.
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, getResources().getDimensionPixelSize(R.dimen.interstitial_title_gift_bottom));
            this.titleText.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) this.descText.getLayoutParams();
            layoutParams2.setMargins(layoutParams2.leftMargin, getResources().getDimensionPixelSize(R.dimen.interstitial_desc_gift_top), layoutParams2.rightMargin, layoutParams2.bottomMargin);
            this.descText.setLayoutParams(layoutParams2);

            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) this.watchVideoAction.getLayoutParams();
            layoutParams3.setMargins(layoutParams3.leftMargin, getResources().getDimensionPixelSize(R.dimen.interstitial_desc_gift_top), layoutParams3.rightMargin, layoutParams3.bottomMargin);
            this.watchVideoAction.setLayoutParams(layoutParams3);
        }
        // Click handler type 1 serves the watch action; type 0 is attached to the root and
        // description once the gift is open.
        this.watchVideoAction.setOnClickListener(new RewardDialogClickListener(this, 1));
        // Closing through either button sets closeRequested, which handleAdResult turns into game
        // over for types 0 and 1.
        View.OnClickListener closeListener = v -> {
            this.closeRequested = true;
            dismiss();
        };
        this.cancelButton.setOnClickListener(closeListener);
        this.skipAdButton.setOnClickListener(closeListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);
        this.dialogReady = true;
        this.dismissed = false;
        // The countdown starts at most once per instance and never for an already-opened gift, so
        // a recreated dialog does not start a second chain.
        if ((this.presentIndex < 0 || !this.giftOpened) && !this.autoCloseScheduled) {
            this.autoCloseScheduled = true;
            new Handler().postDelayed(this::countdown, 1000L);
        }
        dialog.setView(layout);
        refreshUi();
        return dialog;
    }

    /**
     * Frees the crop view's bitmaps; null and already recycled entries are skipped.
     */
    public void onDestroy() {
        super.onDestroy();
        ShapeCropImageView shapeCropImageView = this.cropImageView;
        if (shapeCropImageView != null) {
            Bitmap[] bitmaps = shapeCropImageView.bitmaps;
            if (bitmaps != null) {
                for (Bitmap bitmap : bitmaps) {
                    if (!(bitmap == null || bitmap.isRecycled())) {
                        bitmap.recycle();
                    }
                }
            }
        }
    }

    public void onDetach() {
        // Stops the particle emitter by moving its stop time to the current time and updating
        // once; setting dismissed afterwards stops any pending countdown tick.
        ParticleEmitter emitter = this.particleEmitter;
        if (emitter != null) {
            emitter.stopTime = emitter.currentTime;
            emitter.update();
        }
        super.onDetach();
        this.dialogReady = false;
        this.dismissed = true;
    }

    public void onDismiss(DialogInterface dialog) {
        // The false-result call runs unless the countdown has handed off to an interstitial
        // outside gift mode, whose callback makes that call itself. The true-result call always
        // follows, and only dialog type 2 acts on it.
        if (this.dialogReady || !this.pendingDismiss) {
            handleAdResult(false, this.rewarded, this.giftOpened, this.openCount, this.interstitial, this.closeRequested);
            this.dismissed = true;
        }
        handleAdResult(true, this.rewarded, this.giftOpened, this.openCount, this.interstitial, this.closeRequested);
        super.onDismiss(dialog);
    }

    public void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Recomputes every view from the flags, so it runs after any mode or gift change. For an
     * opened gift it also sets up either the tap-to-continue layout or the doubling offer.
     */
    public final void refreshUi() {
        boolean giftMode = this.presentIndex >= 0;
        // Gift mode holds whenever presentIndex is 0 or more.
        this.titleText.setText(giftMode ? R.string.pop_present_found : this.outOfTime ? R.string.interstitial_no_time : R.string.interstitial_no_lives);
        this.descText.setText(giftMode ? (this.giftOpened ? R.string.tap_to_continue: R.string.pop_present_open_it) : this.outOfTime ? R.string.interstitial_details_time : R.string.interstitial_details);
        this.skipAdButton.setText(giftMode ? R.string.lose_forever : R.string.interstitial_skip_ad);
        this.cancelButton.setText(giftMode ? R.string.lose_forever : R.string.interstitial_skip_ad);
        this.specialImageView.setVisibility(((MainActivity) getActivity()).isNoAds(true) ? View.GONE : ((MainActivity) getActivity()).settings.dailyPrefs.getBoolean("has_opened_first_gift", false) ? View.VISIBLE : View.GONE);
        this.rewardTimeText.setText(giftMode ? getResources().getString(R.string.open) : this.outOfTime ? getResources().getString(R.string.get_seconds_short, RemoteConfig.instance.getExtraSeconds(true)) : getResources().getString(R.string.get_lives));
        // Interstitial mode shows the skip button and counter. Rewarded mode shows the watch
        // action, and its cancel button stays INVISIBLE, keeping its space, until the countdown
        // ends or dialogReady is cleared.
        this.skipAdButton.setVisibility((!this.interstitial || this.giftOpened) ? View.GONE : View.VISIBLE);
        this.watchVideoAction.setVisibility((this.interstitial || this.giftOpened) ? View.GONE : View.VISIBLE);
        this.descText.setVisibility((!this.interstitial && !this.giftOpened) ? View.GONE : View.VISIBLE);
        this.counterContainer.setVisibility((this.interstitial && !this.giftOpened) ? View.VISIBLE : View.GONE);
        this.cancelButton.setVisibility((this.interstitial || this.giftOpened) ? View.GONE : (!this.dialogReady || this.secondsLeft <= 0) ? View.VISIBLE : View.INVISIBLE);
        this.rewardGlow.setVisibility(giftMode ? View.VISIBLE : View.GONE);
        this.particlesContainer.setVisibility(giftMode ? View.VISIBLE : View.GONE);
        // Gift mode shows the present icon for presentIndex; otherwise the status icon for the
        // seconds left.
        this.iconImage.setImageResource(giftMode ? this.presentIcons[this.presentIndex] : getStatusIcon(this.secondsLeft));
        this.iconImage.setVisibility(this.giftOpened ? View.GONE : View.VISIBLE);
        this.giftContainer.setVisibility(this.giftOpened ? View.VISIBLE : View.GONE);
        this.cancelButton.clearAnimation();
        this.oscillatorContainer.clearAnimation();
        this.watchVideoAction.clearAnimation();
        if (this.giftOpened) {
            // An opened gift can be closed with back or an outside tap.
            setCancelable(true);
            if (getDialog() != null) {
                getDialog().setCancelable(true);
                getDialog().setCanceledOnTouchOutside(true);
            }
            ParticleEmitter emitter = this.particleEmitter;
            if (emitter != null) {
                emitter.stopTime = emitter.currentTime;
                emitter.update();
            }
            // Offer doubling the gift only on the first opening, for non-premium users, when enabled remotely
            boolean offerDouble = false;
            if (this.openCount < 2 && !((MainActivity) getActivity()).isNoAds(true)) {
                offerDouble = true;
                try {
                    // A missing or unreadable gift_x2 value leaves the offer on.
                    offerDouble = RemoteConfig.instance.config.getBoolean("gift_x2");
                } catch (Throwable ignored) {
                }
            }
            // Without doubling, a tap anywhere uses click handler type 0, and the amounts shown
            // are final totals; for example, 15 coins with multiplier 2 show +30.
            if (!offerDouble) {
                RewardDialogClickListener clickListener = new RewardDialogClickListener(this, 0);
                this.rootView.setOnClickListener(clickListener);
                this.descText.setOnClickListener(clickListener);
                this.rewardItems[0].showMessage(getResources().getColor(R.color.reward_earn_color_3), getResources().getString(R.string.reward_plus, this.coinReward * this.multiplier));
                this.rewardItems[1].showMessage(getResources().getColor(R.color.reward_earn_color_3), getResources().getString(R.string.reward_plus, this.puzzlePieces * this.multiplier));
                this.rewardItems[2].showMessage(getResources().getColor(R.color.white), getResources().getString(R.string.reward_plus, this.hintReward * this.multiplier));
                this.cancelButton.setVisibility(View.GONE);
                this.oscillatorContainer.setVisibility(View.GONE);
                this.watchVideoAction.setVisibility(View.GONE);
                // Only no-ads users get the staggered fade of gift contents and description in
                // this branch.
                if (((MainActivity) getActivity()).isNoAds(true)) {
                    View[] views = new View[2];
                    views[0] = this.giftContainer;
                    views[1] = this.descText;
                    for (int index = 0; index < 2; index++) {
                        View view = views[index];
                        view.setVisibility(View.INVISIBLE);
                        fadeIn(view, index * 300, 500, 0.0f, 1.0f, null);
                    }
                }
            } else {
                // Doubling offer: the cancel button now declines, and the needle and watch action
                // appear only before a second opening.
                cancelButton.setText(R.string.interstitial_skip_ad);
                cancelButton.setVisibility(View.VISIBLE);
                oscillatorContainer.setVisibility((this.openCount < 2) ? View.VISIBLE : View.GONE);
                if (this.openCount < 2) {
                    // post and then postOnAnimation wait for layout so both widths are measured;
                    // the max with 0.01 avoids dividing by zero for an unmeasured container.
                    oscillatorContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            movingNeedle.postOnAnimation(() -> {
                                // The needle slides back and forth over the container; x2 while it is on the middle marker.
                                float f = movingNeedle.getMeasuredWidth() / Math.max(oscillatorContainer.getMeasuredWidth(), 0.01f);
                                // Example: a 40 px needle in a 400 px container gives f = 0.1, so
                                // one animation runs from 0.9 to 0 and the other from 0 to 0.9,
                                // each linear over 1000 ms.
                                slideInAnim = new EdgeTranslateAnimation(1 - f, 0);
                                slideAwayAnim = new EdgeTranslateAnimation(0, 1 - f);
                                // One DragPositionListener follows both animations and receives
                                // the views it updates.
                                DragPositionListener dragListener = new DragPositionListener(RewardDialog.this, movingNeedle, oscillatorContainer, oscillatorContainers, rewardTimeText, watchVideoAction);
                                for (EdgeTranslateAnimation animation : new EdgeTranslateAnimation[]{slideInAnim, slideAwayAnim}) {
                                    animation.setDuration(1000);
                                    animation.setFillAfter(true);
                                    animation.setInterpolator(new LinearInterpolator());
                                    animation.listener = dragListener;
                                }
                                slideInAnim.setAnimationListener(new SlideInEndListener(RewardDialog.this, movingNeedle));
                                slideAwayAnim.setAnimationListener(new SlideAwayEndListener(RewardDialog.this, movingNeedle));
                                movingNeedle.startAnimation(slideInAnim);
                            });
                        }
                    });

                }
                watchVideoAction.setVisibility(this.openCount < 2 ? View.VISIBLE : View.GONE);
                if (this.openCount < 2) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.watchVideoAction.getLayoutParams();
                    // A negative top margin pulls the action up into the space of the hidden
                    // description.
                    layoutParams.setMargins(layoutParams.leftMargin, -getResources().getDimensionPixelSize(R.dimen.interstitial_desc_gift_top), layoutParams.rightMargin, layoutParams.bottomMargin);
                    this.watchVideoAction.setLayoutParams(layoutParams);
                    this.descText.setVisibility(View.GONE);
                }
                // The views fade in 300 ms apart, starting at 0, 300, 600 and 900 ms.
                View[] views = {this.giftContainer, this.oscillatorContainer, this.watchVideoAction, this.cancelButton};
                for (int i = 0; i < 4; i++) {
                    View view = views[i];
                    view.setVisibility(View.INVISIBLE);
                    fadeIn(view, i * 300, 500, 0.0f, 1.0f, null);
                }
            }
        }
        if (giftMode) {
            // Gift mode spins the glow; the previous animation is passed to startSpinAnimation and
            // the result is stored for the next call.
            this.sparkleAnimation = AnimationHelper.startSpinAnimation(this.rewardGlow, this.sparkleAnimation);
        }
    }

    /**
     * Skips null views so it can run before the views exist; outside gift mode it also swaps the
     * status icon to match the seconds.
     */
    public final void updateTimer(int seconds) {
        if (getActivity() != null) {
            TextView textView = this.timerText;
            if (textView != null) {
                textView.setText(getActivity().getResources().getString(R.string.std_list_nr, seconds));
            }
            ImageView imageView = this.iconImage;
            if (imageView != null && this.presentIndex < 0) {
                imageView.setImageResource(getStatusIcon(seconds));
            }
        }
    }
}
