/*
 * Runs one spot-the-difference level: it loads the two pictures, reads the difference rectangles
 * from the content provider, turns single taps into found spots or mistakes, and drives the hint
 * button, the idle timers and either a countdown or a lives counter. The current level and its
 * spot list live in `level` and `diffSpots`; the same list object is handed to both DiffsImageView
 * instances, so marking a spot found in one marks it in both. Progress is written back through the
 * ContentResolver to StagesContract and DiffsContract, some of it on BackgroundTasks, while
 * `actionCount` holds further taps off. startLevel must run after onCreateView has bound every
 * view and built the tutorial controller. When a level ends, showGameOver asks
 * collectGameOverViews for the popup's rows and reveals them with fadeView, and the nested
 * callback classes bring rewarded-ad results back into the fragment. Remote config values are read
 * at each use, and a default stands in whenever the read throws.
 */
package com.galnero.diff;

import ads.AdUnit;

import daily.reminder.AnalyticsLogger;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import image.fetch.ImageLoader;

import background.BackgroundTasks;

import com.galnero.diff.services.RemoteConfig;
import com.galnero.diff.utils.DiffsImageView;
import com.galnero.diff.utils.HintClearedView;
import com.gamma.find.diff.R;
import com.google.android.material.imageview.ShapeableImageView;

import data.StagesContract;
import data.DiffsContract;
import data.LevelColumns;

import app.diff.util.DelayedSetup;
import app.diff.util.SoundManager;
import app.diff.util.HideOnAnimationEndListener;
import app.diff.util.HintHighlightCallback;
import app.diff.util.SaveHintUsedTask;
import app.diff.util.HostActivityContract;
import app.diff.util.LayoutReadyListener;
import app.diff.util.LevelAnimationRunnable;
import app.diff.util.ButtonViewList;
import app.diff.util.GameEndClickListener;
import app.diff.util.GameOverActionListener;
import app.diff.util.HeaderViewList;
import app.diff.util.LevelCompleteTask;
import app.diff.util.OptionViewList;
import app.diff.util.ScoreViewList;
import app.diff.util.SpecialGameOverListener;
import game.MainMenuViews;
import game.NativeAdViews;
import game.NextSpecialViews;
import app.diff.util.PuzzleBitmapLoader;
import game.RestartViews;
import app.diff.util.SettingsStore;
import game.SkipViews;
import app.diff.util.ScreenListener;
import app.diff.util.TimerAnimationListener;
import app.diff.util.TouchBlocker;
import app.diff.util.TutorialHandController;
import app.diff.util.ViewSwapAnimatorListener;
import app.diff.util.ViewUpdateTask;
import app.diff.util.VisibilityAction;

import app.ui.widget.BitmapLoader;
import app.ui.widget.Check;
import app.ui.widget.NetworkUtils;
import app.ui.widget.SavedRect;

import app.consent.SharedCallbackHandler;

import app.hints.HintCounter;
import app.hints.PromoManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Random;

import model.LevelData;

import app.promo.AnimatedPromoFragment;

import app.rating.RatingDialogFragment;

import app.reward.RewardDialog;

import app.ads.AdHost;

public class CompareImagesFragment extends Fragment {
	public static final int initialFlag;
	public TextView itemNumberText;
	/**
	 * True once the countdown drops below 30 seconds. updateTimer sets and clears it, and
	 * setTimerPulse and TimerPulseListener read it to start or end the pulse.
	 */
	public boolean timerWarning;
	public TextView tryAgainHintText;
	public ViewGroup tryAgainContainer;
	public ViewGroup restartCreditsContainer;
	public TextView restartCreditsTitle;
	public ImageView restartVideoIcon;
	public ViewGroup tryAgainHintContainer;
	public ViewGroup nextSpecialContainer;
	public ImageView specialImage;
	public ViewGroup creditsContainer;
	/**
	 * Set by showGameOver when a next special level can be offered after a win;
	 * collectGameOverViews reads it to add the NextSpecialViews row.
	 */
	public boolean hasNextLevel;
	public TextView creditsTitle;
	/**
	 * Set by RewardSkipCallback when the skip ad ends while the fragment is not resumed; onResume
	 * then calls winLevel, which clears it.
	 */
	public boolean pendingWin;
	public ImageView completedFlag;
	/**
	 * Taken at the start of a fresh level from wasCompleted == 1, before completeLevel changes it;
	 * hasPendingReward uses it to tell replays from first wins.
	 */
	public boolean levelWasCompleted;
	public ViewGroup adContainer;
	public ImageView livesMarker;
	public View itemNumberContainer;
	public View dailyCheckMark;
	public TutorialHandController tutorialController;
	public HintClearedView[] hintClearedViews;
	public ShapeableImageView previewImage;
	public View previewContainer;
	public TextView currentLevelText;
	/**
	 * Epoch seconds minus the level's stored timeSpent, so "now minus levelStartTime" is the total
	 * play time, including earlier sessions.
	 */
	public int levelStartTime;
	public TextView winMessage;
	public ViewGroup confettiContainer;
	public ImageView diffFoundAnim;
	public ImageView giftFoundAnim;
	public ImageView giftImage;
	public ViewGroup gameOverInside;
	/**
	 * Mistake limit from "lives_count" (default 3). In lives mode, a mistake count that reaches it
	 * ends the level.
	 */
	public int maxLives;
	public ViewGroup extraInfoContainer;
	public Bitmap leftBitmap;
	public ViewGroup scoreContainer;
	public Bitmap rightBitmap;
	public ViewGroup starsContainer;
	/**
	 * Row of the level being played. Its fields are changed in place and written back by
	 * saveProgress, completeLevel, winLevel and onPause.
	 */
	public LevelData level;
	public TextView imgDescText;
	/**
	 * Level picked through RewardCallback while the fragment was not resumed; onResume switches to
	 * it and clears this field.
	 */
	public LevelData pendingLevel;
	public View imgDescDummy;
	public TextView averageTimeTitle;
	public DiffsImageView[] diffImages;
	public TextView scoreTimeTitle;
	/**
	 * One SavedRect per difference, where flags == 1 marks a found spot. startLevel stores it in
	 * the arguments under "errors_list", so onCreate can restore it without a query.
	 */
	public ArrayList<SavedRect> diffSpots;
	public TextView scoreStarsTitle;
	public GestureDetector gestureDetector;
	public TextView scoreStarsDesc;
	public GameListener gameListener;
	public ImageView[] starImages;
	public ViewGroup completedDiffsContainer;
	public View[] scoreSeparators;
	public PromoManager.Listener sessionListener;
	public View wrongPositionView;
	public ViewGroup averageTimeContainer;
	public View imagesContainer;
	public ViewGroup scoreYourTimeContainer;
	/**
	 * Non-null only while a pulse animation is set; setTimerPulse tears the old one down before
	 * deciding on a new one.
	 */
	public ScaleAnimation timerPulse;
	public ViewGroup particlesContainer;
	public ViewGroup scoreStarsContainer;
	public boolean isDailyToday;
	public ViewGroup gameOverPopup;
	public ViewGroup toolbarCreditsContainer;
	public View mainMenuButton;
	/**
	 * True between onPause and onResume. scheduleTimerTick stops while it is set, and the
	 * hint-ready sound is skipped.
	 */
	public boolean paused;
	public View mainMenuTop;
	/**
	 * Pixel size of the square marker that appears where a wrong tap landed.
	 */
	public int wrongPressSize;
	public View mainMenuContainer;
	/**
	 * Pixel width of one found-difference marker; startLevel spaces the markers from it.
	 */
	public int leafWidth;
	public int leafHeight;
	public View settingsButton;
	/**
	 * Whether queryNextLevel found a next level at the last game over; showNextLevelPopup reuses
	 * it instead of querying again.
	 */
	public boolean hasRemainingItems;
	public ImageView gameOverLogo;
	public ScaleAnimation wrongPressAnimation;
	public ViewGroup skipContainer;
	public ImageButton hintButton;
	public ViewGroup skipParent;
	public ViewGroup hintButtonContainer;
	public ViewGroup gameplayContainer;
	public TextView hintsLeftText;
	public ImageView skipIcon;
	public View rewardTagContainer;
	public ViewGroup nextContainer;
	public TextView[] rewardTags;
	public View specialFrame;
	public TextView timerText;
	public TextView nextText;
	public TextView timerErrorText;
	/**
	 * Animator of the floating "time lost" label. The tap handler cancels it before starting a new
	 * one, so rapid mistakes do not stack animations.
	 */
	public ViewPropertyAnimator timerFloatAnimator = null;
	/**
	 * Hearts indexed by mistakes × livesStep and clamped to 0..5. With lives_count 3, livesStep is
	 * 2, so 0, 1 and 2 mistakes show indexes 0, 2 and 4, and 3 mistakes gives 6, clamped to 5.
	 */
	public final int[] heartIcons = {
			R.drawable.icon_heart_5,
			R.drawable.icon_heart_4,
			R.drawable.icon_heart_3,
			R.drawable.icon_heart_2,
			R.drawable.icon_heart_1,
			R.drawable.icon_heart_0
	};
	/**
	 * Charge stages of the hint button. updateHintsUI picks one from the charge timer, and the
	 * last entry doubles as the full or ready icon.
	 */
	public final int[] hintIcons = {
			R.drawable.icon_hints_charging_0,
			R.drawable.icon_hints_charging_1,
			R.drawable.icon_hints_charging_2,
			R.drawable.icon_hints_charging_3,
			R.drawable.icon_hints_charging_4,
			R.drawable.icon_hints_charging_5,
			R.drawable.icon_hints_charging_6,
			R.drawable.icon_hints_charging_7,
			R.drawable.icon_hints_charging_8,
			R.drawable.icon_hints_charging_9,
			R.drawable.icon_hints_charging_10
	};
	/**
	 * Random picks from this array go into the image span at the end of the win message.
	 */
	public final int[] winEmojis = {
			R.drawable.icon_emoji_win_1,
			R.drawable.icon_emoji_win_2,
			R.drawable.icon_emoji_win_3,
			R.drawable.icon_emoji_win_4,
			R.drawable.icon_emoji_win_5,
			R.drawable.icon_emoji_win_6,
			R.drawable.icon_emoji_win_7
	};
	/**
	 * showGameOver picks one at random for the game-over logo when the level is lost.
	 */
	public final int[] looseEmojis = {
			R.drawable.icon_emoji_loose_1,
			R.drawable.icon_emoji_loose_2,
			R.drawable.icon_emoji_loose_3,
			R.drawable.icon_emoji_loose_4,
			R.drawable.icon_emoji_loose_5,
			R.drawable.icon_emoji_loose_6,
			R.drawable.icon_emoji_loose_7
	};
	/**
	 * currentGiftIndex points into this array. The index is saved in prefs, so a won gift keeps
	 * its icon across levels.
	 */
	public final int[] giftIcons = {
			R.drawable.icon_present_small_1,
			R.drawable.icon_present_small_2,
			R.drawable.icon_present_small_3,
			R.drawable.icon_present_small_4,
			R.drawable.icon_present_small_5,
			R.drawable.icon_present_small_6,
			R.drawable.icon_present_small_7,
			R.drawable.icon_present_small_8,
			R.drawable.icon_present_small_9,
			R.drawable.icon_present_small_10,
	};
	/**
	 * Spot index whose discovery reveals a gift, or -1 for none. startLevel draws it from
	 * 0..totalSpots-3, and the tap handler compares it with the found spot's index.
	 */
	public int giftWinIndex = -1;
	/**
	 * Gift icon won but not yet claimed, or -1. It is saved under the prefs key
	 * "current_gift_indexgsdhfsdfg243", and showRewardPopup resets it to -1 once the gift dialog
	 * is shown.
	 */
	public int currentGiftIndex = -1;
	public int tickStep = 1;
	public boolean gameOver = false;
	public boolean gameOverWin = false;
	/**
	 * Restored from the saved state after recreation. While it is true, showGameOver does not call
	 * onGameOver again for a popup that was already reported. Hiding the popup clears it.
	 */
	public boolean orientationChanged = false;
	/**
	 * Turned off for a finished level replayed with no hints used, which hides the credits button
	 * and the hint count.
	 */
	public boolean hintsEnabled = true;
	/**
	 * Set when the popup is revealed by animation. The next immediate showGameOver pass then
	 * offers the rating or reward popup, and clears it along with ratingPending.
	 */
	public boolean awaitingRateCheck = false;
	public boolean ratingPending = false;
	/**
	 * Picture loaders for the current level: [0] is the left picture and [1] the right one.
	 * onDestroyView cancels both.
	 */
	public final PuzzleBitmapLoader[] backgroundTasks = new PuzzleBitmapLoader[2];
	/**
	 * Heart icons advanced per mistake; onCreate derives it from lives_count.
	 */
	public int livesStep = 1;
	/**
	 * While set, shakeHintContainer does nothing. resumeDiffAnimations clears it and restarts both
	 * images' highlights.
	 */
	public boolean animationsStopped = false;
	public int hintCounter = 0;
	/**
	 * Set when noMoveTimer runs out with no tap. hintDelayTimer shakes the hint again only while
	 * it holds, and stopTimers clears it.
	 */
	public boolean timeUp = false;
	/**
	 * True while a tick chain is scheduled; setTimerPaused checks it so only one chain runs at a
	 * time.
	 */
	public boolean timerRunning = false;
	/**
	 * Cleared by setTimerPaused(true). The next tick sees it and does not schedule another one,
	 * which ends the chain.
	 */
	public boolean timerAllowed = true;
	/**
	 * From "use_game_timer". When true, wrong taps cost time instead of lives, and the countdown
	 * replaces the hearts.
	 */
	public boolean useGameTimer = false;
	public boolean showRewardInterstitial = false;
	/**
	 * Length of the countdown in seconds. startLevel replaces it from config: 120 for normal
	 * levels and 240 for special ones when the read fails.
	 */
	public int gameTimerSeconds = 2 * 60;
	/**
	 * Seconds added to timeSpent for each wrong tap in timer mode; the floating error label shows
	 * this number too.
	 */
	public int timeErrorPenalty = 30;
	public int secondaryTimerLimit = 60;
	/**
	 * Registered on the view tree only while the tutorial is in progress.
	 */
	public LayoutReadyListener layoutListener = null;
	/**
	 * Counts writes started on BackgroundTasks. hasPendingActions makes the tap handler ignore
	 * taps while it is above zero.
	 */
	public int actionCount = 0;
	public boolean tutorialFirstPlay = false;
	/**
	 * Fires 15 seconds after the last restart with no tap and shakes the hint button.
	 * restartNoMoveTimer restarts it on every tap.
	 */
	public final CountDownTimer noMoveTimer = new CountDownTimer(15 * 1000L, 1000L) {
		@Override
		public final void onFinish() {
			timeUp = true;
			shakeHintContainer();
		}

		@Override
		public final void onTick(long millisUntilFinished) {
		}
	};
	/**
	 * Started when a shake ends. After 5 seconds it shakes again if timeUp still holds, so the
	 * hint keeps nudging until a tap or stopTimers.
	 */
	public final CountDownTimer hintDelayTimer = new CountDownTimer(5000L, 1000L) {
		@Override
		public final void onFinish() {
			if (timeUp) {
				shakeHintContainer();
			}
		}

		@Override
		public final void onTick(long millisUntilFinished) {
		}
	};

	static {
		initialFlag = 0;
	}

	/**
	 * Places anim centred on the touch point and slides it over one second to the window location
	 * of view. ViewSwapAnimatorListener receives both views and delayedSetup for the end of the
	 * flight. width and height are only used to centre the start position.
	 */
	public static void animateFlyTo(MotionEvent event, ImageView anim, View view, float width, float height, DelayedSetup delayedSetup) {
		int[] animLocation = new int[2];
		view.getLocationInWindow(animLocation);

		float[] startLoc = new float[2];
		startLoc[0] = event.getX() - width / 2f;
		startLoc[1] = event.getY() - height / 2f;
		float[] endLoc = new float[2];
		endLoc[0] = animLocation[0];
		endLoc[1] = animLocation[1];

		ViewSwapAnimatorListener animLis = new ViewSwapAnimatorListener(anim, view, delayedSetup);

		anim.setVisibility(View.VISIBLE);
		anim.setX(startLoc[0]);
		anim.setY(startLoc[1]);
		anim.animate().setDuration(1000L).setListener(animLis).x(endLoc[0]).y(endLoc[1]);
	}

	/**
	 * Remaining time is the limit minus timeSpent, clamped at 0. With a limit of 120 and 95
	 * seconds spent, it shows "00:25"; that is below 30, so the warning colour, sound and pulse
	 * start once.
	 */
	public final void updateTimer() {
		int seconds = Math.max(0, gameTimerSeconds - level.timeSpent);

		// Minutes and seconds with two digits each; 125 seconds shows as "02:05".
		timerText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
		if (seconds < 30 && !timerWarning) {
			timerWarning = true;
			timerText.setTextColor(getResources().getColor(R.color.timer_error_color));
			if (getGameHost() != null) {
				SoundManager controller = getGameHost().getSoundManager();
				controller.play(controller.timerWarningSound);
			}
			setTimerPulse(true);
		} else if (timerWarning && seconds > 30) {
			timerWarning = false;
			timerText.setTextColor(getResources().getColor(android.R.color.white));

			setTimerPulse(false);
		}
		// Each tick checks whether a reward dialog is already up, so running out of time opens at
		// most one offer at a time.
		if (seconds <= 0 && !isRewardDialogShowing()) {
			if (getHintManager().shouldShowStartAds()) {
				RemoteConfig config = RemoteConfig.instance;
				boolean showInterstitial = true;
				try {
					showInterstitial = config.config.getBoolean("show_remote_interstitial");
				} catch (Throwable ignored) {
				}
				// A continue offer shown by RewardDialog takes the place of the lose popup for
				// now.
				if (showInterstitial && RewardDialog.showIfAvailable(getActivity(), showRewardInterstitial, useGameTimer, -1, 0)) {
					if (getGameHost() != null) {
						SoundManager controller = getGameHost().getSoundManager();
						controller.play(controller.timerWarningSound);
					}
					// Keeps the in-memory counters but zeroes the stored row and found flags, so
					// quitting during the offer does not keep the progress.
					saveProgress(true, true);
					return;
				}
			}
			if (!isRewardDialogShowing()) {
				showGameOver(true, false, false, false, true, false);
			}
		}
	}

	public final void playClickSound() {
		GameListener listener = gameListener;
		if (listener != null) {
			listener.onButtonClicked();
		}
	}

	/**
	 * Nudges the hint button, but only when a hint is ready, or when hint ads are allowed and a
	 * rewarded ad is loaded.
	 */
	public final void shakeHintContainer() {
		if (!isActive() || hintButton == null || animationsStopped) {
			return;
		}
		if (getHintManager().isReady() || getHintManager().canShowHintsAds() && gameListener.isRewardedAdReady()) {
			hintButtonContainer.clearAnimation();

			// Moves the container up by 15% of its own height. REVERSE with repeatCount 3 gives
			// four passes (up, down, up, down), so it ends at rest.
			final Animation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -0.15f);
			anim.setFillAfter(true);
			anim.setDuration(1000);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(3);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The 5-second follow-up timer starts only when the shake has finished, which
					// keeps shakes from overlapping.
					hintDelayTimer.start();
					hintButtonContainer.clearAnimation();
					// Resets the translation in case fillAfter left an offset.
					hintButtonContainer.setTranslationY(0);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			hintButtonContainer.startAnimation(anim);
		}
	}

	/**
	 * Any existing pulse is always torn down first, so a call with true restarts the pulse from
	 * scratch.
	 */
	public final void setTimerPulse(boolean enable) {
		if (timerPulse != null) {
			timerText.clearAnimation();
			timerPulse.cancel();
			timerPulse = null;
		}
		// A new pulse needs timer mode, an attached fragment, a running countdown and the warning
		// state. It scales between 0.95 and 1.05 around the centre, forever, until a call with
		// false or TimerPulseListener ends it.
		if (enable && useGameTimer && isActive() && timerText != null && timerRunning && timerWarning && timerPulse == null) {
			timerPulse = new ScaleAnimation(0.95f, 1.05f, 0.95f, 1.05f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			timerPulse.setFillAfter(true);
			timerPulse.setDuration(1000);
			timerPulse.setRepeatMode(Animation.REVERSE);
			timerPulse.setRepeatCount(Animation.INFINITE);

			timerPulse.setAnimationListener(new TimerPulseListener());
			timerText.startAnimation(timerPulse);
		} else if (!enable && !timerWarning) {
			timerText.clearAnimation();
			timerText.setScaleX(1f);
			timerText.setScaleY(1f);
		}
	}

	/**
	 * With keepLevel false, the in-memory counters and the shared spot list are emptied; the list
	 * is the one both images draw, so they lose their spots too. With clearStored true, every
	 * found flag and the stage row are written as zeros whatever keepLevel is. Otherwise the found
	 * spots and the current counters are saved. So (true, true) keeps the board on screen but
	 * wipes storage, and (true, false) saves progress.
	 */
	public final void saveProgress(boolean keepLevel, boolean clearStored) {
		if (getActivity() == null) {
			return;
		}
		ContentValues values = new ContentValues();
		if (!keepLevel) {
			level.score = 0;
			level.mistakes = 0;
			level.hintsUsed = 0;
			level.completed = 0;
			level.timeSpent = 0;
			diffSpots.clear();
		}
		if (clearStored) {
			values.put("found", 0);
			getActivity().getContentResolver().update(DiffsContract.CONTENT_URI, values, "stage_id=?", new String[]{"" + level.id});
		} else if (keepLevel) {
			values.put("found", 1);
			// Only spots with flags == 1 are written, one update per spot by its stored _id;
			// unfound rows keep their stored value.
			for (SavedRect r : diffSpots) {
				if (r.flags == 1) {
					getActivity().getContentResolver().update(DiffsContract.CONTENT_URI, values, "_id=?", new String[]{"" + r.index});
				}
			}
		}

		ContentValues contentValues = new ContentValues();
		contentValues.put("score", clearStored ? 0 : level.score);
		contentValues.put("completed", clearStored ? 0 : level.completed);
		contentValues.put("no_hearts", clearStored ? 0 : level.mistakes);
		contentValues.put("no_hints", clearStored ? 0 : level.hintsUsed);
		contentValues.put("time_spent", clearStored ? 0 : level.timeSpent);
		contentValues.put("top_time_score", clearStored ? 0 : level.topTimeScore);

		getActivity().getContentResolver().update(StagesContract.CONTENT_URI, contentValues, "_id=?", new String[]{"" + level.id});
	}

	public final void restartNoMoveTimer() {
		// The tutorial keeps its own pacing, so the idle timer is not restarted there. stopTimers
		// also clears timeUp and any shake in progress.
		if (!tutorialController.isInProgress()) {
			stopTimers();
			noMoveTimer.start();
		}
	}

	/**
	 * The two bitmaps are layered on the bottom image. sampleSize is at least 1. zoomOut is
	 * posted so it runs after the view has been laid out.
	 */
	public final void showImages(Bitmap bitmap1, Bitmap bitmap2, int sampleSize) {
		// Both pictures go into one LayerDrawable on the bottom view, and the second layer is
		// drawn over the first.
		BitmapDrawable[] layers = {new BitmapDrawable(getResources(), bitmap1), new BitmapDrawable(getResources(), bitmap2)};

		// Each layer gets its own bitmap's density, so the pictures are drawn at their pixel size
		// without rescaling.
		layers[0].setTargetDensity(bitmap1.getDensity());
		layers[1].setTargetDensity(bitmap2.getDensity());

		LayerDrawable ld = new LayerDrawable(layers);
		DiffsImageView bottomImage = diffImages[1];
		bottomImage.setImageDrawable(ld);
		bottomImage.sampleSize = sampleSize <= 0 ? 1 : sampleSize;
		diffImages[1].post(new Runnable() {
			@Override
			public final void run() {
				DiffsImageView image = diffImages[1];
				if (image != null) {
					image.zoomOut();
				}
			}
		});
	}

	/**
	 * numLives is the new mistake count (the tap handler passes mistakes + 1), not the number of
	 * lives left.
	 */
	public final void onLifeLost(int numLives) {
		// Counted before the write is queued, so taps are ignored until the save finishes.
		actionCount++;

		level.mistakes = numLives;
		// With livesStep 2, 2 mistakes shows heartIcons[4]; any product above 5 is clamped to the
		// last icon.
		livesMarker.setImageResource(heartIcons[Math.min(heartIcons.length - 1, Math.max(0, livesStep * numLives))]);

		BackgroundTasks.execute(new SaveMistakesTask(numLives, this));
	}

	/**
	 * Sets up the level in `level` for play, in this order: a timed level that was lost is reset;
	 * a fresh start reads the timer length; the spots come from memory or the database; a gift may
	 * be drawn; then the markers, labels, pictures and timers are rebuilt. With restoring true,
	 * everything that depends on a fresh start is skipped.
	 */
	public final void startLevel(boolean restoring) {
		if (!isActive()) {
			return;
		}
		// Replaying a lost timed level, not restoring it, starts from an empty store and zero
		// seconds.
		if (useGameTimer && gameOver && !gameOverWin && !restoring) {
			saveProgress(false, true);
			level.timeSpent = 0;
		}
		// Fresh start only: the timer length and the completion snapshot are taken here and kept
		// through restores.
		if (!gameOver && !restoring) {
			RemoteConfig config = RemoteConfig.instance;
			boolean normal = !level.isSpecial();
			int timerSeconds;
			try {
				timerSeconds = (int) config.config.getLong(normal ? "game_timer_normal" : "game_timer_special");
			} catch (Throwable ignored) {
				timerSeconds = normal ? 120 : 240;
			}
			gameTimerSeconds = timerSeconds;
			levelWasCompleted = level.wasCompleted == 1;
			isDailyToday = false;
			// A special level opened for the first time gets wascompleted = 2. showGameOver treats
			// 2 or more as already unlocked, so that level is later offered without a video or
			// price.
			if (level.isSpecial() && level.wasCompleted <= 0) {
				ContentValues values = new ContentValues();

				values.put("wascompleted", 2);
				getActivity().getContentResolver().update(StagesContract.CONTENT_URI, values, "_id=?", new String[]{"" + level.id});
			}
		}

		ArrayList<SavedRect> spots = diffSpots;
		int totalSpots;
		// Spots already in memory (restored from the arguments) are reused; only unfound ones
		// count toward totalSpots.
		if (spots != null && spots.size() != 0) {
			totalSpots = 0;
			for (int i = 0; i < diffSpots.size(); i++) {
				if (diffSpots.get(i).flags == 0) {
					totalSpots++;
				}
			}
		} else {
			final ContentResolver resolver = getActivity().getContentResolver();
			final Uri diffsUri = DiffsContract.CONTENT_URI;
			// Each row gives _id, left, right, top, bottom and the found flag, in _id order, so
			// spot indexes stay stable between runs.
			Cursor cursor = resolver.query(diffsUri, new String[]{"_id", "left_side", "right_side", "top_side", "bottom_side", "found"}, "stage_id=?", new String[]{level.id + ""}, "_id ASC");
			int chapter = level.chapter;

			// A repeated level has no spots of its own yet: copy them from the original level
			if ((chapter == 4 || chapter == 5) && !cursor.moveToFirst()) {
				RemoteConfig config = RemoteConfig.instance;
				boolean repeatLevels = false;
				try {
					repeatLevels = config.config.getBoolean("repeat_levels");
				} catch (Throwable ignored) {
				}
				// The first time repeat_levels is on, HAS_PLAYED_REPEAT is stored; from then on
				// queryNextLevel includes the repeat chapter even if the config is turned off.
				if (repeatLevels && !((HostActivityContract) getActivity()).getPrefs().dailyPrefs.getBoolean("HAS_PLAYED_REPEAT", false)) {
					((HostActivityContract) getActivity()).getPrefs().dailyPrefs.edit().putBoolean("HAS_PLAYED_REPEAT", true).apply();
				}
				// Chapter 4 looks up its source level in chapter 1 and chapter 5 in chapter 2,
				// matched by image_nr, and takes the first one in order.
				final Cursor resultCursor = getActivity().getContentResolver().query(StagesContract.CONTENT_URI, new String[]{"_id"}, "image_nr=? AND chapter_id =? ", new String[]{level.imageNr + "", level.chapter == 4 ? "1" : "2"}, "order_id ASC,image_nr ASC");

				if (resultCursor != null && resultCursor.moveToFirst()) {
					Cursor nextLevelCursor = getActivity().getContentResolver().query(diffsUri, new String[]{"_id", "left_side", "right_side", "top_side", "bottom_side", "found"}, "stage_id=?", new String[]{"" + resultCursor.getInt(0)}, "_id ASC");

					if (nextLevelCursor != null && nextLevelCursor.moveToFirst()) {
						final ContentValues[] points = new ContentValues[nextLevelCursor.getCount()];
						int pointIndex = 0;
						do {
							ContentValues center = new ContentValues();
							center.put("stage_id", level.id);
							center.put("left_side", nextLevelCursor.getInt(1));
							center.put("right_side", nextLevelCursor.getInt(2));
							center.put("top_side", nextLevelCursor.getInt(3));
							center.put("bottom_side", nextLevelCursor.getInt(4));
							center.put("found", 0);
							points[pointIndex++] = center;
						} while (nextLevelCursor.moveToNext());
						// The copied rectangles are inserted with found = 0. The level is queried
						// again so each spot gets its own new _id.
						getActivity().getContentResolver().bulkInsert(diffsUri, points);
						cursor.close();
						cursor = getActivity().getContentResolver().query(diffsUri, new String[]{"_id", "left_side", "right_side", "top_side", "bottom_side", "found"}, "stage_id=?", new String[]{level.id + ""}, "_id ASC");
					}
					if (nextLevelCursor != null) {
						nextLevelCursor.close();
					}
				}
				if (resultCursor != null) {
					resultCursor.close();
				}
			}

			diffSpots = new ArrayList<>();
			totalSpots = 0;
			if (cursor.moveToFirst()) {
				do {
					// The columns are read as left (1), top (3), right (2), bottom (4) to match
					// the RectF constructor; the row _id becomes the spot index used for later
					// writes.
					SavedRect r = new SavedRect(new RectF(cursor.getInt(1), cursor.getInt(3), cursor.getInt(2), cursor.getInt(4)), (int) cursor.getLong(0));
					if (cursor.getInt(5) == 1) {
						r.flags = 1;
					} else {
						totalSpots++;
					}
					diffSpots.add(r);
				}
				while (cursor.moveToNext());
			}
			cursor.close();
			// Cached in the arguments so recreating the fragment skips these queries.
			if (getArguments() != null) {
				getArguments().putParcelableArrayList("errors_list", diffSpots);
			}
		}

		RemoteConfig config = RemoteConfig.instance;
		// The gift feature as a whole is on unless "show_popup_reward_gifts" reads false.
		boolean showGifts = true;
		try {
			showGifts = config.config.getBoolean("show_popup_reward_gifts");
		} catch (Throwable ignored) {
		}
		// Decide whether a gift is hidden behind one of the remaining differences
		if (showGifts && shouldShowRewardPopup() && !level.isSpecial() && !level.isDaily() && !level.isJourney()) {
			// Only a fresh start may draw a gift; a restore shows whatever gift is already
			// pending.
			if (!gameOver && !restoring && getGameHost() != null) {
				// More than two unfound spots are needed, because the winning spot is drawn from
				// totalSpots - 2 values and nextInt needs a positive bound.
				if (totalSpots > 2) {
					// A gift saved in prefs is still unclaimed, so no new one is drawn and its
					// icon is shown below.
					if ((currentGiftIndex = getGameHost().getPrefs().dailyPrefs.getInt("current_gift_indexgsdhfsdfg243", -1)) < 0) {
						int winInterval = 9;
						try {
							winInterval = (int) config.config.getLong("gifts_win_interval");
						} catch (Throwable ignored) {
						}
						// A negative interval, minimum level or session win count from config
						// turns gifts off.
						if (winInterval >= 0) {
							int minLevel = 5;
							try {
								minLevel = (int) config.config.getLong("gifts_min_level");
							} catch (Throwable ignored) {
							}
							if (minLevel >= 0) {
								int sessionInterval = 3;
								try {
									sessionInterval = (int) config.config.getLong("gifts_session_win_interval");
								} catch (Throwable ignored) {
								}
								if (sessionInterval >= 0 && currentGiftIndex < 0) {
									int levelsPlayed = getGameHost().getPrefs().dailyPrefs.getInt("last_gift_level_counter", 0);
									int appearanceInterval;
									// The first gift waits "gifts_min_level" counted levels, and
									// later ones wait "gifts_win_interval", compared with
									// last_gift_level_counter.
									if (getGameHost().getPrefs().dailyPrefs.getBoolean("first_gift_openn", true)) {
										appearanceInterval = 5;
										try {
											appearanceInterval = (int) config.config.getLong("gifts_min_level");
										} catch (Throwable ignored) {
										}
									} else {
										appearanceInterval = 9;
										try {
											appearanceInterval = (int) config.config.getLong("gifts_win_interval");
										} catch (Throwable ignored) {
										}
									}
									if (levelsPlayed >= appearanceInterval) {
										int sessionWins = ((MainActivity) getActivity()).giftManager.sessionWins;
										int requiredWins = 3;
										try {
											requiredWins = (int) config.config.getLong("gifts_session_win_interval");
										} catch (Throwable ignored) {
										}
										// The session must also have at least
										// "gifts_session_win_interval" wins (3 by default);
										// showRewardPopup resets that count after a gift.
										if (sessionWins >= requiredWins) {
											giftWinIndex = -1;

											// From here on, the later-gift interval applies.
											getGameHost().getPrefs().dailyPrefs.edit().putBoolean("first_gift_openn", false).apply();

											int index = new Random().nextInt(1000);
											float probability = 1.0F;
											// The probability starts at 1.0, so the threshold is
											// at least 1000 and the 0..999 draw always passes. For
											// example, 5 spots add 0.2 + 0.16 + 0.12 + 0.08,
											// giving 1.56 and a threshold of 1560.
											for (int i = 0; i < totalSpots - 1; i++) {
												probability += (totalSpots - i) * 0.2F / totalSpots;
											}
											if (index <= (int) (probability * 1000.0F)) {
												// With 5 unfound spots, the winning index is 0, 1 or
												// 2, so one of the first three spot positions in the
												// list reveals the gift.
												giftWinIndex = new Random().nextInt(totalSpots - 2);
											}
										}
									}
								}
							}
						}
					}
					if (currentGiftIndex >= 0) {
						giftImage.setVisibility(View.VISIBLE);
						giftImage.setImageResource(giftIcons[currentGiftIndex]);
					}
				} else {
					currentGiftIndex = -1;
					giftWinIndex = -1;
				}
			} else if (currentGiftIndex >= 0) {
				giftImage.setVisibility(View.VISIBLE);
				giftImage.setImageResource(giftIcons[currentGiftIndex]);
			}
		}

		hasNextLevel = false;
		// Daily levels are logged by image number and the others by level number, along with the
		// stored timeSpent and the count of completed levels.
		AnalyticsLogger.instance.logLevelEvent("level_start", level.chapter, level.group, level.isDaily() ? level.imageNr : level.number, level.timeSpent, level.hintsUsed, getResources().getConfiguration().orientation, ((HostActivityContract) getActivity()).getPrefs().dailyPrefs.getInt("completed_levels", 0), false);

		if (getGameHost() != null) {
			SoundManager controller = getGameHost().getSoundManager();
			controller.play(controller.levelStartSound);
		}

		// Anchors the clock so elapsed time continues from the stored timeSpent.
		resetLevelStartTime();

		completedDiffsContainer.removeAllViews();
		diffFoundAnim.setImageResource(level.isSpecial() ? R.drawable.icon_difference_special_true : level.isJourney() ? R.drawable.icon_difference_journey_true : R.drawable.icon_difference_true);

		int diffCount = level.diffCount;
		// The gap is leafWidth × 9 / max(count, 9), so up to 9 markers sit side by side and more
		// of them overlap. With leafWidth 90 and 12 differences, the gap is 67 and the row width
		// is 90 - 67 + 12 × 67 = 827.
		int leafGap = (int) (leafWidth * 9f / (diffCount > 9 ? diffCount : 9f));
		ViewGroup.LayoutParams params = completedDiffsContainer.getLayoutParams();
		params.width = leafWidth - leafGap + diffCount * leafGap;
		completedDiffsContainer.setLayoutParams(params);

		for (int i = 0; i < diffCount; i++) {
			final View marker = View.inflate(getContext(), R.layout.diff_marker, null);
			completedDiffsContainer.addView(marker);
			final RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(leafWidth, leafHeight);
			// Each marker is offset by one gap from the previous one, in the order the markers are
			// filled.
			imgParam.leftMargin = leafGap * i;
			imgParam.addRule(RelativeLayout.CENTER_VERTICAL);
			imgParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			marker.setLayoutParams(imgParam);
		}
		// A finished level replayed with no hints used hides the hint button and turns
		// hintsEnabled off.
		if (isLevelFinished() && level.hintsUsed == 0) {
			hintsEnabled = false;
			hintButton.setVisibility(View.GONE);
		} else {
			hintButton.setVisibility(View.VISIBLE);
			updateHintsUI();
		}
		// A finished level shows neither hearts nor timer.
		if (isLevelFinished()) {
			livesMarker.setVisibility(View.GONE);
			timerText.setVisibility(View.GONE);
		} else {
			timerText.setVisibility(useGameTimer ? View.VISIBLE : View.GONE);
			livesMarker.setVisibility(useGameTimer ? View.GONE : View.VISIBLE);
			livesMarker.setImageResource(heartIcons[Math.min(heartIcons.length - 1, Math.max(0, level.mistakes * livesStep))]);
		}
		specialFrame.setVisibility(level.isSpecial() ? View.VISIBLE : View.GONE);
		// The drawables are detached before the bitmaps are recycled, so no view draws a recycled
		// bitmap.
		diffImages[0].setImageDrawable(null);
		diffImages[1].setImageDrawable(null);
		if (leftBitmap != null) {
			leftBitmap.recycle();
			leftBitmap = null;
		}
		if (rightBitmap != null) {
			rightBitmap.recycle();
			rightBitmap = null;
		}
		System.gc();
		// Its result is not used here; loadImages calls it again to choose the sample size.
		gameListener.getAvailableMemory();
		loadImages(true);

		// Runs after the markers exist and colours the first `score` of them.
		updateDiffMarkers();

		// Chooses the error paint style: 1 for special, 2 for journey, 0 for any other level.
		final int itemType = level.isSpecial() ? 1 : level.isJourney() ? 2 : 0;

		diffImages[0].setupErrorPaints(itemType);
		// Both images share the one list object, so a spot found on either image is found on both.
		diffImages[0].diffs = diffSpots;
		diffImages[1].setupErrorPaints(itemType);
		diffImages[1].diffs = diffSpots;

		currentLevelText.clearAnimation();
		currentLevelText.setAlpha(1f);
		currentLevelText.setVisibility(View.VISIBLE);

		if (level.isDaily()) {
			Calendar calendar = Calendar.getInstance();
			// The day start is stored in seconds. The label date is that day plus `number` days,
			// and isDailyToday is true only when it falls on today's date.
			calendar.setTimeInMillis(((HostActivityContract) getActivity()).getPrefs().getDayStartMillis() * 1000L);
			calendar.add(Calendar.DAY_OF_MONTH, level.number);
			final String monthName = new SimpleDateFormat("MMMM d", getResources().getConfiguration().locale).format(calendar.getTime());
			final Calendar today = Calendar.getInstance();
			isDailyToday = today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH);
			currentLevelText.setText(BitmapLoader.capitalize(monthName));
		} else if (level.isJourney()) {
			String[] categories = getResources().getStringArray(R.array.categs_titles);
			// group - 1 is clamped into the category titles, so an out-of-range group still picks
			// a title.
			currentLevelText.setText(getResources().getString(R.string.journey_level_text, categories[Math.max(0, Math.min(categories.length - 1, level.group - 1))], getResources().getString(R.string.level_number_text, level.number)));
		} else {
			currentLevelText.setText(level.isSpecial() ? getResources().getString(R.string.special_level) : getResources().getString(R.string.level_number_text, level.number));
		}
		// The level label stays for 1.5 seconds, then fades over 0.5 seconds and is made
		// invisible.
		currentLevelText.postDelayed(() -> fadeView(currentLevelText, 0, 500, 1f, 0f, () -> currentLevelText.setVisibility(View.INVISIBLE)), 1500L);

		noMoveTimer.start();

		// In timer mode, this starts the one-second tick chain unless one is already running.
		setTimerPaused(false);

		dailyCheckMark.setVisibility(level.isDaily() ? View.VISIBLE : View.GONE);
		itemNumberContainer.setVisibility(!level.isDaily() ? View.VISIBLE : View.GONE);
		// Special levels show their number divided by 10 (30 shows as 3).
		itemNumberText.setText(getResources().getString(level.isSpecial() ? R.string.special_list_nr : R.string.std_list_nr, level.isSpecial() ? level.number / 10 : level.number));
		itemNumberText.setTextColor(getResources().getColor(level.isSpecial() ? R.color.specialNumberColor : R.color.defaultColor));

		// Draws the starting countdown at once instead of waiting for the first tick.
		int seconds = Math.max(0, gameTimerSeconds - level.timeSpent);

		timerText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
	}

	/**
	 * Runs only when "next_level_popup_delay" is on. It rebuilds the popup rows without the header
	 * rows and fades them in one after another.
	 */
	public final void showNextLevelPopup() {
		RemoteConfig config = RemoteConfig.instance;
		boolean popupDelay = false;
		try {
			popupDelay = config.config.getBoolean("next_level_popup_delay");
		} catch (Throwable ignored) {
		}
		if (!popupDelay) {
			return;
		}
		boolean win = gameOverWin;
		boolean remainingItems = hasRemainingItems;
		boolean skipApplies = false;
		if (!win && gameListener != null) {
			// The operators group as (activity && rewarded ready) || no-ads purchase, so a no-ads
			// buyer qualifies without a loaded ad.
			boolean canWatch = getActivity() != null && AdUnit.instance.isRewardedReady(getActivity().getApplicationContext()) || ((MainActivity) getActivity()).isNoAds(true);
			if (canWatch) {
				boolean skipEnabled = false;
				try {
					skipEnabled = config.config.getBoolean("game_over_skip");
				} catch (Throwable ignored) {
				}
				skipApplies = skipEnabled;
			}
		}
		LinkedList<LinkedList<View>> menuReadyItems = collectGameOverViews(true, win, true, remainingItems, skipApplies);

		Rect popupStartRect = new Rect();
		gameOverPopup.getHitRect(popupStartRect);

		final int menuSize = menuReadyItems.size();
		int listAnimationIndex = 0;
		for (LinkedList<View> list : menuReadyItems) {
			int nextIndex = listAnimationIndex + 1;
			// Rows start 220 ms apart and fade in over 400 ms each; row 0 has no delay and is made
			// visible at once.
			int y = listAnimationIndex * 220;
			if (y <= 0) {
				for (View iterator : list) {
					iterator.setVisibility(View.VISIBLE);
				}
			}
			for (View iterator : list) {
				// VisibilityAction gets the next row index, the row count and the win flag for the
				// end of each fade.
				fadeView(iterator, y, 400, 0f, 1f, new VisibilityAction(this, nextIndex, menuSize, win));
			}
			listAnimationIndex = nextIndex;
		}
	}

	public final void useHint(boolean isCreditPurchase) {
		// In the tutorial, a hint is allowed only at step 3 or when paid for with credits;
		// otherwise a toast explains why.
		if (tutorialController.isInProgress() && !isCreditPurchase && tutorialController.step != 3) {
			Toast.makeText(getContext(), R.string.tutorial_hint_error, Toast.LENGTH_SHORT).show();
			return;
		}
		hintCounter = 0;
		AnalyticsLogger analytics = AnalyticsLogger.instance;
		int levelCategory = level.chapter;
		if (analytics.initialized) {
			try {
				boolean special = levelCategory == 2 || levelCategory == 5;

				Bundle params = new Bundle();

				// Chapters 2 and 5 are logged as special levels, with the number divided by 10.
				params.putString("level_hint", "level_" + (special ? "special_" : "") + (special ? level.number / 10 : level.number));
				analytics.firebase.logEvent("hint_used", params);
			} catch (Throwable ignore) {
			}
		}

		ArrayList<Integer> diffItems = new ArrayList<>(2);

		// Outside the tutorial, the gift multiplier sets how many spots one hint reveals; in the
		// tutorial it is 0.
		final int hintsToApply = (!tutorialController.isInProgress() && getGameHost() != null) ? getGameHost().getPrefs().getGiftHintMultiplier() : 0;

		int[] clipVals = {getResources().getDimensionPixelSize(R.dimen.journey_hint_center_offset_1), getResources().getDimensionPixelSize(R.dimen.journey_hint_center_offset_2)};
		int clipValueX = clipVals[new Random().nextInt(2)];
		int clipValueY = clipVals[new Random().nextInt(2)];

		for (int diffItr = 0; diffItr < diffImages.length; ++diffItr) {

			// The cleared view is shown only when a hint reveals more than one spot.
			hintClearedViews[diffItr].setVisibility(hintsToApply > 1 ? View.VISIBLE : View.GONE);

			DiffsImageView diffImage = diffImages[diffItr];

			Rect rect = new Rect();
			diffImage.getHitRect(rect);

			// Collects unfound spot indexes in list order and stops once the list holds
			// hintsToApply entries. The size is checked after each add, so when any spot is
			// unfound at least one index is taken, even with hintsToApply 0.
			for (int diffItrinnner = 0; diffItrinnner < diffImage.diffs.size(); ++diffItrinnner) {
				if (diffImage.diffs.get(diffItrinnner).flags != 1) {
					diffItems.add(diffItrinnner);
					if (diffItems.size() >= hintsToApply) {
						break;
					}
				}
			}

			if (diffItems.size() > 0) {
				// The highlight is attached as a zoom-out listener, so it plays only after the
				// image returns to full view.
				diffImage.setOnZoomOutListener(new HintHighlightCallback(this, diffImage, diffItems, hintsToApply, diffItr, isCreditPurchase));
			}

			diffImage.zoomOut();
		}

		// In tutorial step 0, the hands point at the first hinted spot on both images; the bounds
		// check keeps the index inside the list.
		if (tutorialController.isInProgress() && diffItems.size() > 0 && diffItems.get(0) < diffImages[0].diffs.size() && diffItems.get(0) >= 0 && tutorialController.step == 0) {
			float[][] pos = getDiffCenters(diffItems.get(0));
			tutorialController.animateHands(getResources(), pos[0], pos[1]);
		}

		if (!tutorialController.isInProgress()) {
			// Only the first hint in a level marks hintsUsed and queues a write; actionCount holds
			// taps off until it is saved.
			if (isActive() && level.hintsUsed == 0) {
				level.hintsUsed = 1;
				actionCount++;

				BackgroundTasks.execute(new SaveHintUsedTask(this));
			}

			HintCounter manager = getHintManager();
			// One hint is taken from the stock and counted in "hints_spent"; an empty stock is not
			// decremented.
			if (manager.getHintsCounter() > 0) {
				manager.saveHintsCounter(manager.getHintsCounter() - 1);
				getGameHost().getPrefs().dailyPrefs.edit().putInt("hints_spent", getGameHost().getPrefs().getHintsSpent() + 1).apply();
			}
			// When the stock is empty, the charge timer restarts at 0, and recharging starts
			// unless the manager is busy.
			if (manager.getHintsCounter() <= 0) {
				manager.timer = 0;
				if (manager.isRechargeAvailable() && !manager.busy) {
					manager.tick();
				}
			}

			updateHintsUI();
			updateHintsButtons();

		} else if (tutorialController.step == 3) {
			tutorialController.nextStep(this, tutorialFirstPlay);
		}
	}

	/**
	 * Does anything only when origin is true. Clearing the shared spot list also empties both
	 * images' lists. Setting it to null makes startLevel query the spots of the new level, and the
	 * arguments are updated so that recreation loads the new level too.
	 */
	public final void setLevelData(LevelData newLevel, boolean origin) {
		if (origin) {
			this.level = newLevel;
			diffSpots.clear();
			diffSpots = null;

			if (getArguments() != null) {
				getArguments().putParcelable("imagedata", this.level);
				getArguments().remove("errors_list");
			}
			// Hides the popup before the new level starts.
			showGameOver(false, false, false, false, true, false);
			startLevel(false);
		}
	}

	/**
	 * With showMenu false, it only hides the popup and restores the banner. Otherwise it records
	 * the result, stops the idle timers, reports the game over, chooses which offer rows show,
	 * wipes a lost level, fills the result texts, and then either fades the popup in (showOnStart)
	 * or shows it at once. longDelay stretches the fade's start delay from 500 to 1200 ms.
	 */
	public final void showGameOver(boolean showMenu, final boolean win, boolean firstCompletion, boolean unlockedSpecial, boolean showOnStart, boolean longDelay) {
		setTimerPaused(false);

		gameOverPopup.clearAnimation();
		// INVISIBLE when it will be faded in, so fadeView can reveal it; VISIBLE when it is shown
		// at once.
		gameOverPopup.setVisibility(showMenu ? showOnStart ? View.INVISIBLE : View.VISIBLE : View.GONE);

		gameOver = showMenu;
		gameOverWin = win;
		completedFlag.clearAnimation();
		nextSpecialContainer.clearAnimation();
		mainMenuButton.clearAnimation();
		nextContainer.clearAnimation();
		tryAgainContainer.clearAnimation();
		tryAgainHintContainer.clearAnimation();
		skipContainer.clearAnimation();
		gameOverLogo.clearAnimation();
		adContainer.clearAnimation();
		tryAgainContainer.setVisibility(View.GONE);
		tryAgainHintContainer.setVisibility(View.GONE);
		// The emoji logo is only for losses; wins show the picture preview instead.
		gameOverLogo.setVisibility(win ? View.GONE : View.VISIBLE);

		if (!showMenu) {
			if (getActivity() != null) {
				MainActivity activity = (MainActivity) getActivity();
				RemoteConfig bannerConfig = RemoteConfig.instance;
				boolean gamePlayBanner = true;
				try {
					gamePlayBanner = bannerConfig.config.getBoolean("game_play_banner");
				} catch (Throwable ignored) {
				}
				// The banner follows "game_play_banner" during play, but only for users who have
				// not bought no-ads and only once a banner exists.
				if (!activity.isNoAds(false) && activity.bannerAd != null) {
					if (gamePlayBanner) {
						activity.setBannerVisible(true);
					} else {
						activity.setBannerVisible(false);
					}
				}
			}
			orientationChanged = false;
			return;
		}
		// The popup preview reuses the top picture's drawable as it is.
		if (diffImages[0].getDrawable() != null) {
			previewImage.setImageDrawable(diffImages[0].getDrawable());
		}

		stopTimers();

		// Reported once per game over; after a rotation the restored flag suppresses a second
		// report.
		if (!orientationChanged && gameListener != null) {
			gameListener.onGameOver(win, firstCompletion, unlockedSpecial, level.chapter);
		}

		final Cursor levelCursor = queryNextLevel(false);

		boolean noAdsPurchased = getActivity() != null && ((MainActivity) getActivity()).isNoAds(true);

		boolean showNextSpecial = false;
		boolean nextSpecialCompleted = false;
		if (win) {
			boolean rewardedReady = gameListener != null && getActivity() != null && AdUnit.instance.isRewardedReady(getActivity().getApplicationContext());
			// After a win on a level that is neither daily nor journey, the next special level is
			// offered when a rewarded ad is ready or no-ads was bought.
			if ((rewardedReady || noAdsPurchased) && !level.isDaily() && !level.isJourney()) {
				Cursor nextLevelCursor = queryNextLevel(true);
				showNextSpecial = nextLevelCursor != null && nextLevelCursor.getCount() > 0;
				// A wascompleted value of 2 or more means that special level is already unlocked.
				nextSpecialCompleted = nextLevelCursor != null && nextLevelCursor.moveToFirst() && nextLevelCursor.getInt(nextLevelCursor.getColumnIndex("wascompleted")) >= 2;
				if (nextLevelCursor != null) {
					nextLevelCursor.close();
				}
			}
		}
		hasNextLevel = showNextSpecial;

		// No next level hides Next; otherwise it stays INVISIBLE until the reveal makes it
		// visible.
		nextContainer.setVisibility(levelCursor != null && levelCursor.getCount() == 0 ? View.GONE : View.INVISIBLE);

		RemoteConfig config = RemoteConfig.instance;
		boolean showSkip = false;
		if (!win && gameListener != null) {
			// Skip is offered only on a loss, when a rewarded ad is ready or no-ads was bought,
			// and only if "game_over_skip" is on.
			boolean canWatch = getActivity() != null && AdUnit.instance.isRewardedReady(getActivity().getApplicationContext()) || noAdsPurchased;
			if (canWatch) {
				boolean skipEnabled = false;
				try {
					skipEnabled = config.config.getBoolean("game_over_skip");
				} catch (Throwable ignored) {
				}
				showSkip = skipEnabled;
			}
		}

		skipContainer.setVisibility(showSkip ? View.INVISIBLE : View.GONE);
		skipIcon.setImageResource(R.drawable.button_icon_reward_ad);
		// No-ads buyers see the skip button without the video icon.
		skipIcon.setVisibility(noAdsPurchased ? View.GONE : View.VISIBLE);
		skipParent.setVisibility(showSkip ? View.VISIBLE : View.GONE);

		// A retry paid by video needs a loaded ad and no no-ads purchase.
		final boolean canTryAgain = getActivity() != null && AdUnit.instance.isRewardedReady(getActivity().getApplicationContext()) && !noAdsPurchased;
		boolean restartWithHint = true;
		try {
			restartWithHint = config.config.getBoolean("show_restart_with_hint");
		} catch (Throwable ignored) {
		}
		// On a loss: with the hint option on and an ad ready, the hint retry shows; with it off
		// and no ad, the plain retry shows; the other two combinations show neither.
		tryAgainContainer.setVisibility(!restartWithHint && !win && !canTryAgain ? View.INVISIBLE : View.GONE);
		boolean restartWithHintAgain = true;
		try {
			restartWithHintAgain = config.config.getBoolean("show_restart_with_hint");
		} catch (Throwable ignored) {
		}
		tryAgainHintContainer.setVisibility(restartWithHintAgain && !win && canTryAgain ? View.INVISIBLE : View.GONE);

		long coins = getGameHost().getPrefs().getStartCoins();
		long restartPrice = 10L;
		try {
			restartPrice = config.config.getLong("shop_coins_restart_1_price");
		} catch (Throwable ignored) {
		}
		// The credits price (default 10) shows when the balance covers it; otherwise the video
		// icon shows in its place.
		restartCreditsContainer.setVisibility(coins >= restartPrice ? View.VISIBLE : View.GONE);
		restartVideoIcon.setVisibility(restartCreditsContainer.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
		nextSpecialContainer.setVisibility(showNextSpecial ? View.INVISIBLE : View.GONE);

		if (showNextSpecial) {
			specialImage.setImageResource(R.drawable.button_icon_reward_ad);

			// An already unlocked special level or a no-ads purchase shows neither the price nor
			// the video icon.
			final boolean noVideo = nextSpecialCompleted || (getActivity() != null && ((MainActivity) getActivity()).isNoAds(false));

			creditsContainer.setVisibility(!noVideo && getGameHost().getPrefs().getStartCoins() >= RemoteConfig.instance.getSpecialLevelPrice() ? View.VISIBLE : View.GONE);
			specialImage.setVisibility(!noVideo && creditsContainer.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
		}

		RemoteConfig adsConfig;
		// A native ad fills the popup only when no offer row is showing, ads are on, and native
		// ads are enabled in general and either also in the second mode or the user has rated.
		final boolean showNativeAd = !((MainActivity) getActivity()).isNoAds(false) && nextSpecialContainer.getVisibility() == View.GONE && tryAgainContainer.getVisibility() == View.GONE && tryAgainHintContainer.getVisibility() == View.GONE && (adsConfig = RemoteConfig.instance).isNativeAdEnabled(false) && (adsConfig.isNativeAdEnabled(true) || getGameHost().getPrefs().hasRated());
		adContainer.setVisibility(showNativeAd ? View.INVISIBLE : View.GONE);
		if (showNativeAd) {
			((MainActivity) getActivity()).loadNativeAd(adContainer);
		}

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			((LinearLayout) nextContainer).setGravity(showSkip ? Gravity.CENTER : Gravity.BOTTOM);
		}

		previewContainer.setVisibility(win ? View.VISIBLE : View.GONE);
		completedFlag.setVisibility(View.GONE);

		// The count is saved for showNextLevelPopup before the cursor is closed.
		hasRemainingItems = levelCursor != null && levelCursor.getCount() != 0;
		if (levelCursor != null) {
			levelCursor.close();
		}

		int[] emojis = winEmojis;
		int[] loseEmojis = looseEmojis;

		if (!win) {
			// A loss wipes both the stored and in-memory progress, so the next attempt starts
			// clean.
			saveProgress(false, true);
			Random random = new Random();
			gameOverLogo.setImageResource(win ? emojis[random.nextInt(emojis.length)] : loseEmojis[random.nextInt(loseEmojis.length)]);
		}

		nextText.setText(R.string.game_over_continue);

		final String[] messages = getResources().getStringArray(win ? R.array.win_messages : R.array.lose_messages);

		if (win) {
			ImageSpan is;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				is = new ImageSpan(getActivity(), win ? emojis[new Random().nextInt(emojis.length)] : loseEmojis[new Random().nextInt(loseEmojis.length)], DynamicDrawableSpan.ALIGN_BOTTOM);
			} else {
				is = new ImageSpan(getActivity(), win ? emojis[new Random().nextInt(emojis.length)] : loseEmojis[new Random().nextInt(loseEmojis.length)]);
			}
			// Two spaces are appended and the span covers the last one, so the emoji replaces the
			// trailing space after the message.
			final String from = messages[new Random().nextInt(messages.length)] + "  ";
			final SpannableString spanExampleString = new SpannableString(from);
			spanExampleString.setSpan(is, from.length() - 1, from.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			winMessage.setText(spanExampleString);

			averageTimeTitle.setText(String.format("%02d:%02d", level.averageTime / 60, level.averageTime % 60));

			// Shown time is capped at 5 minutes, or 10 for special levels. 420 seconds on a normal
			// level shows "05:00" through the score_plus string.
			int newScoreTime = level.isSpecial() ? 10 * 60 : 5 * 60;
			int maxSecs = Math.min(level.timeSpent, newScoreTime);
			scoreTimeTitle.setText(level.timeSpent > newScoreTime ? getResources().getString(R.string.score_plus, String.format("%02d:%02d", maxSecs / 60, maxSecs % 60)) : String.format("%02d:%02d", maxSecs / 60, maxSecs % 60));

			if (level.averageTime != 0) {
				Resources resources = getResources();
				int spent = level.timeSpent;
				int percentile;
				if (LevelColumns.starsEnabled) {
					float percent;
					if (!LevelColumns.starsEnabled) {
						percent = 0.0F;
					} else {
						int average = level.averageTime;
						// Percent is how far the time is above or below the average. 90 seconds
						// against an average of 120 gives -25.
						percent = average <= 0 ? -100.0F : 100.0F * ((float) (spent - average) / average);
					}
					int step = 0;
					while (true) {
						if (step >= 21) {
							percentile = 99;
							break;
						}
						// The first of 21 thresholds that the percentage reaches sets the
						// percentile: step 0 gives 1, step n gives n × 5, capped at 99. If none is
						// reached, the result is 99.
						if (percent >= LevelColumns.percentileSteps[step]) {
							percentile = Math.min(step == 0 ? 1 : step * 5, 99);
							break;
						}
						step++;
					}
				} else {
					percentile = 0;
				}
				scoreStarsTitle.setText(resources.getString(R.string.perc_number, percentile));
			} else {
				scoreStarsTitle.setText(R.string.score);
			}
			scoreStarsDesc.setVisibility(level.averageTime != 0 ? View.VISIBLE : View.GONE);

			int stars = level.topTimeScore;
			// Stars use gold from 3 up, or whenever forcedGoldStars is positive; silver at 2;
			// bronze below. One image shows per star.
			int starsImage = stars < 3 && LevelColumns.forcedGoldStars <= 0 ? stars >= 2 ? R.drawable.score_star_silver : R.drawable.score_star_bronze : R.drawable.score_star_gold;
			for (int imgIndex = 0; imgIndex < starImages.length; ++imgIndex) {
				starImages[imgIndex].setVisibility(imgIndex < stars ? View.VISIBLE : View.GONE);
				starImages[imgIndex].setImageResource(starsImage);
			}
			try {
				RemoteConfig detailsConfig = RemoteConfig.instance;
				boolean showDetails = false;
				try {
					showDetails = detailsConfig.config.getBoolean("show_lvl_details");
				} catch (Throwable ignored) {
				}
				if (showDetails) {
					int chapter = level.chapter;
					// The description is looked up by name: "info_<imageNr>" for chapters 1 and 4,
					// otherwise "info_<chapter>_<imageNr>" (chapter 2, image 7 gives "info_2_7").
					// A name that is not found returns 0 and hides the text.
					final int resId = getResources().getIdentifier("info_" + (chapter != 1 && chapter != 4 ? level.chapter + "_" + level.imageNr : String.valueOf(level.imageNr)), "string", getActivity().getPackageName());
					if (resId > 0) {
						String resText = getResources().getString(resId);

						if (resText != null && !resText.isEmpty()) {
							imgDescText.setText(resId);
							imgDescText.setVisibility(View.VISIBLE);
						} else {
							imgDescText.setVisibility(View.GONE);
						}
					} else {
						imgDescText.setVisibility(View.GONE);
					}
				} else {
					imgDescText.setVisibility(View.GONE);
				}
			} catch (Throwable ignore) {
			}

			// The dummy holds the layout's spacing when no description is shown.
			imgDescDummy.setVisibility(imgDescText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			averageTimeContainer.setVisibility(level.averageTime != 0 ? View.VISIBLE : View.GONE);
			scoreSeparators[0].setVisibility(averageTimeContainer.getVisibility());
		} else {
			final String randomMessage = messages[new Random().nextInt(messages.length)];

			winMessage.setText(randomMessage);
		}

		scoreContainer.setVisibility(showsLevelDetails() ? View.VISIBLE : View.GONE);
		scoreStarsContainer.setVisibility(LevelColumns.starsEnabled && showsLevelDetails() ? View.VISIBLE : View.GONE);
		scoreSeparators[1].setVisibility(scoreStarsContainer.getVisibility());
		boolean extraInfo = showsLevelDetails();
		if (!extraInfo) {
			RemoteConfig detailsConfig = RemoteConfig.instance;
			boolean showDetails = false;
			try {
				showDetails = detailsConfig.config.getBoolean("show_lvl_details");
			} catch (Throwable ignored) {
			}
			extraInfo = showDetails;
		}
		// INVISIBLE so the reveal can fade it in; losses never show it.
		extraInfoContainer.setVisibility(extraInfo && win ? View.INVISIBLE : View.GONE);

		final LinkedList<LinkedList<View>> listAnimation = collectGameOverViews(false, win, canTryAgain, hasRemainingItems, showSkip);

		// Animated path: every row is hidden, and the first row is GONE so it takes no space. The
		// popup then fades in over 800 ms, and its end callback posts the staged row reveal.
		if (showOnStart) {
			for (LinkedList<View> itrList : listAnimation) {
				for (View view : itrList) {
					view.clearAnimation();
					view.setVisibility(View.INVISIBLE);
				}
			}
			if (listAnimation.size() > 0) {
				for (View view : listAnimation.get(0)) {
					view.setVisibility(View.GONE);
				}
			}

			awaitingRateCheck = true;

			final int durationIfAd = longDelay ? 1200 : 500;
			fadeView(gameOverPopup, durationIfAd, 800, 0.0F, 1f, new AnimationCallback() {
				@Override
				public void onFinished() {
					if (!isActive()) {
						return;
					}

					MainActivity mainActivity = (MainActivity) getActivity();
					// The banner returns only after the popup has fully appeared.
					if (!mainActivity.isNoAds(false) && mainActivity.bannerAd != null) {
						mainActivity.setBannerVisible(true);
					}

					if (!isActive()) {
						return;
					}
					boolean showRating = false;
					if (win && getActivity() != null) {
						MainActivity host = (MainActivity) getActivity();
						boolean shouldRate = false;
						// Users who have not rated are asked after "rate_lvl_delay" completed
						// levels (3 by default). The query's LIMIT caps the count at that number.
						if (host.settings.dailyPrefs.getBoolean("show_rate_button", true)) {
							boolean notRated = !host.settings.hasRated();
							AnalyticsLogger analytics = AnalyticsLogger.instance;
							RemoteConfig rateConfig = RemoteConfig.instance;
							if (notRated) {
								int rateDelay = 3;
								try {
									rateDelay = (int) rateConfig.config.getLong("rate_lvl_delay");
								} catch (Throwable ignored) {
								}
								Cursor completedCursor = host.getContentResolver().query(StagesContract.CONTENT_URI, LevelColumns.ALL, "completed = ? ", new String[]{"1"}, "order_id ASC,image_nr ASC LIMIT " + rateDelay);
								if (completedCursor != null) {
									shouldRate = completedCursor.getCount() >= rateDelay;
									if (shouldRate) {
										analytics.logSimpleEvent("rate_completed_3levels");
									}
									completedCursor.close();
								}
							} else {
								int rateCount = 1000;
								try {
									rateCount = (int) rateConfig.config.getLong("rate_count");
								} catch (Throwable ignored) {
								}
								boolean rateEnabled = false;
								if (rateCount > 0) {
									int rateFrequency = 3600;
									try {
										rateFrequency = (int) rateConfig.config.getLong("rate_frequency");
									} catch (Throwable ignored) {
									}
									rateEnabled = rateFrequency > 0;
								}
								if (rateEnabled) {
									int postponed = host.settings.dailyPrefs.getInt("has_postponed_rated", 0);
									int maxPostponed = 1000;
									try {
										maxPostponed = (int) rateConfig.config.getLong("rate_count");
									} catch (Throwable ignored) {
									}
									// Rated users are asked again only while fewer postponements
									// than "rate_count" have been recorded and the session win
									// count, read before this increment, is at least 5. That means
									// the sixth win of a session at the earliest, and only when
									// "rate_frequency" seconds have passed since the last prompt.
									if (postponed < maxPostponed && host.sessionWins++ >= 5) {
										long now = System.currentTimeMillis() / 1000L;
										long lastShown = host.settings.dailyPrefs.getLong("last_rate_show_time", 0L);
										int frequency = 3600;
										try {
											frequency = (int) rateConfig.config.getLong("rate_frequency");
										} catch (Throwable ignored) {
										}
										if (now > lastShown + frequency) {
											analytics.logEventWithParams("rate_shown", Pair.create("appearance", "" + host.settings.dailyPrefs.getInt("has_postponed_rated", 0)));
											shouldRate = true;
										}
									}
								}
							}
						}
						showRating = shouldRate;
					}
					Rect popupStartRect = new Rect();
					gameOverPopup.getHitRect(popupStartRect);

					// LevelAnimationRunnable reveals the rows one second later and receives the
					// rating decision.
					new Handler().postDelayed(new LevelAnimationRunnable(CompareImagesFragment.this, listAnimation, win, showRating), 1000L);
				}
			});

		} else {
			// Immediate path, used on restore and for later passes. Any open reward dialog, promo
			// or rating fragment counts as a dialog on screen.
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			final RewardDialog dlg = (RewardDialog) fragmentManager.findFragmentByTag("x0.e");
			FragmentManager promoFragmentManager = getActivity().getSupportFragmentManager();
			final AnimatedPromoFragment animatedPromo = (AnimatedPromoFragment) promoFragmentManager.findFragmentByTag("z0.f");
			final RatingDialogFragment ratingDialog = (RatingDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("rateee_dialog");
			// The reward dialog counts only once its presentIndex is above 0.
			boolean isDialogShowing = dlg != null && dlg.presentIndex > 0 || animatedPromo != null || ratingDialog != null;

			// The pass after an animated reveal opens the rating, or else the reward popup, after
			// a win. Without a game listener, the reward popup is shown instead of the rating.
			if (awaitingRateCheck) {
				boolean showRating = ratingPending;
				if (win && (showRating || hasPendingReward())) {
					if (showRating) {
						GameListener listener = gameListener;
						if (listener != null) {
							listener.showRatingDialog();
						} else {
							showRewardPopup();
						}
					} else {
						showRewardPopup();
					}
					isDialogShowing = true;
				}
				awaitingRateCheck = false;
				ratingPending = false;
			}
			// While a dialog is up and delayed popups are on, only the first row shows;
			// showNextLevelPopup fades in the rest.
			if (isDialogShowing && listAnimation.size() > 0) {
				RemoteConfig delayConfig = RemoteConfig.instance;
				boolean popupDelay = false;
				try {
					popupDelay = delayConfig.config.getBoolean("next_level_popup_delay");
				} catch (Throwable ignored) {
				}
				if (popupDelay) {
					for (View view : listAnimation.get(0)) {
						view.setVisibility(View.VISIBLE);
					}
					return;
				}
			}
			for (LinkedList<View> itrList : listAnimation) {
				for (View view : itrList) {
					view.clearAnimation();
					view.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Has an effect only in timer mode, on an unfinished level outside the tutorial. Resuming
	 * starts a tick chain only if none is running; pausing just stops the next tick.
	 */
	public final void setTimerPaused(boolean pause) {
		if (useGameTimer && !isLevelFinished() && !tutorialController.isInProgress()) {
			if (!pause) {
				timerAllowed = true;
				if (!timerRunning) {
					scheduleTimerTick();
				}
			} else {
				timerAllowed = false;
			}
		}
	}

	/**
	 * The first `score` markers are filled: with a score of 3 of 7, markers 0 to 2 show the found
	 * icon and 3 to 6 the empty one, in the level type's colours.
	 */
	public final void updateDiffMarkers() {
		for (int i = 0; i < completedDiffsContainer.getChildCount(); ++i) {
			final ImageView imageView = (ImageView) completedDiffsContainer.getChildAt(i);
			imageView.setImageResource(i < level.score ? (level.isSpecial() ? R.drawable.icon_difference_special_true : level.isJourney() ? R.drawable.icon_difference_journey_true : R.drawable.icon_difference_true) : (level.isSpecial() ? R.drawable.icon_difference_special_false : level.isJourney() ? R.drawable.icon_difference_journey_false : R.drawable.icon_difference_false));
		}
	}

	public final void updateHintsUI() {
		int levelCol;
		if (!getHintManager().isReady()) {
			HintCounter hintManager = getHintManager();
			// The charge icon index is timer / interval, clamped to 0..10; a timer of 45 with an
			// interval of 10 picks icon_hints_charging_4. A ready manager shows the full icon.
			levelCol = (int) (hintManager.timer / hintManager.interval);
			if (levelCol <= hintIcons.length - 1) {
				levelCol = Math.max(levelCol, 0);
			} else {
				levelCol = hintIcons.length - 1;
			}
		} else {
			levelCol = hintIcons.length - 1;
		}
		hintButton.setImageResource(tutorialController.isInProgress() ? hintIcons[hintIcons.length - 1] : hintIcons[levelCol]);

		if (getContext() != null) {
			// The count shows only when hints are ready or during the tutorial, where it reads at
			// least 1.
			hintsLeftText.setText(getHintManager().isReady() || tutorialController.isInProgress() ? getContext().getResources().getString(R.string.std_list_nr, tutorialController.isInProgress() ? Math.max(getHintManager().getHintsCounter(), 1) : getHintManager().getHintsCounter()) : "");
		}
		boolean hidden = !getHintManager().isReady() && !tutorialController.isInProgress();
		// The rewarded background marks that the next hint needs an ad or credits.
		hintsLeftText.setBackgroundResource(hidden ? R.drawable.icon_hints_rewarded : R.drawable.icon_hints_left);

		updateHintsButtons();
		refreshHints();
	}

	public final void updateHintsButtons() {
		// The credits button shows when hints are not ready and the balance covers the hint price;
		// otherwise, when hints can be shown at all, the count label takes its place.
		boolean showCredits = (getHintManager().canShowHintsAds() || getHintManager().getHintsCounter() > 1) && hintsEnabled && !tutorialController.isInProgress();
		toolbarCreditsContainer.setVisibility(showCredits && !getHintManager().isReady() && getGameHost().getPrefs().getStartCoins() >= RemoteConfig.instance.getHintPrice() ? View.VISIBLE : View.GONE);

		hintsLeftText.setVisibility(showCredits && toolbarCreditsContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
	}

	/**
	 * With the time now at 1000 and timeSpent at 40, it stores 960, so elapsed time keeps counting
	 * from 40 seconds.
	 */
	public final void resetLevelStartTime() {
		levelStartTime = (int) (System.currentTimeMillis() / 1000L) - level.timeSpent;
	}

	/**
	 * Returns true when a host exists and either "show_popup_reward_before_rate" is on or the user
	 * has already rated. Both reads use the same key, so they agree.
	 */
	public final boolean shouldShowRewardPopup() {
		HostActivityContract host = getGameHost();
		boolean show = false;
		if (host != null) {
			RemoteConfig config = RemoteConfig.instance;
			boolean beforeRate = false;
			try {
				beforeRate = config.config.getBoolean("show_popup_reward_before_rate");
			} catch (Throwable ignored) {
			}
			if (beforeRate || !getGameHost().getPrefs().hasRated()) {
				boolean beforeRateAgain = false;
				try {
					beforeRateAgain = config.config.getBoolean("show_popup_reward_before_rate");
				} catch (Throwable ignored) {
				}
				if (!beforeRateAgain) {
					return show;
				}
			}
			show = true;
		}
		return show;
	}

	/**
	 * Applies to wins only. A first win of a special level (without no-ads) or of today's daily
	 * level earns its own reward. Other wins, and replays of completed levels, need a pending
	 * gift, a loaded ad or a no-ads purchase, and the gift switch on.
	 */
	public final boolean hasPendingReward() {
		if (!isActive()) {
			return false;
		}
		boolean noAdsPurchased = getActivity() != null && ((MainActivity) getActivity()).isNoAds(true);
		if (gameOverWin) {
			RemoteConfig config = RemoteConfig.instance;
			boolean rewardLevel = false;
			if (level.isSpecial() && !noAdsPurchased) {
				boolean specialReward = true;
				try {
					specialReward = config.config.getBoolean("show_popup_reward_special");
				} catch (Throwable ignored) {
				}
				rewardLevel = specialReward;
			}
			if (!rewardLevel && level.isDaily() && isDailyToday) {
				boolean dailyReward = true;
				try {
					dailyReward = config.config.getBoolean("show_popup_reward_daily");
				} catch (Throwable ignored) {
				}
				rewardLevel = dailyReward;
			}
			// Special and daily rewards skip the gift checks unless the level was completed before
			if (!rewardLevel || levelWasCompleted) {
				if (currentGiftIndex < 0) {
					return false;
				}
				boolean adReady = false;
				if (getActivity() != null) {
					AdUnit ads = AdUnit.instance;
					adReady = ads.isRewardedInterstitialReady(getActivity().getApplicationContext()) || ads.isRewardedReady(getActivity().getApplicationContext());
				}
				if (!adReady && !((MainActivity) getActivity()).isNoAds(true)) {
					return false;
				}
				boolean showGifts = true;
				try {
					showGifts = config.config.getBoolean("show_popup_reward_gifts");
				} catch (Throwable ignored) {
				}
				if (!showGifts) {
					return false;
				}
			}
			return shouldShowRewardPopup();
		}
		return false;
	}

	public final void stopTimers() {
		timeUp = false;
		// Cancels both idle timers and undoes any shake, so the hint button ends at rest.
		noMoveTimer.cancel();
		hintDelayTimer.cancel();
		hintButtonContainer.clearAnimation();
		hintButtonContainer.setTranslationY(0);
	}

	public final void refreshHints() {
		if (isActive() && getGameHost() != null) {
			int giftProgress = tutorialController.isInProgress() ? 0 : getGameHost().getPrefs().getGiftHintMultiplier();
			// The tags show the gift multiplier "×N" while hints are ready, or the extra hints
			// "+N" while they are not; when neither applies, the tag container is hidden.
			if (giftProgress > 0 || getGameHost().getPrefs().getGiftExtraHints() > 0) {
				if (rewardTagContainer.getVisibility() != View.VISIBLE) {
					rewardTagContainer.setVisibility(View.VISIBLE);
				}
				for (TextView tag : rewardTags) {
					if (giftProgress > 0 && getHintManager().isReady()) {
						tag.setVisibility(View.VISIBLE);
						tag.setText(getResources().getString(R.string.reward_x, getGameHost().getPrefs().getGiftHintMultiplier()));
						tag.setTextColor(getResources().getColor(R.color.reward_earn_color_3));
					} else if (getGameHost().getPrefs().getGiftExtraHints() > 0 && !getHintManager().isReady()) {
						tag.setVisibility(View.VISIBLE);
						tag.setText(getResources().getString(R.string.reward_plus, getGameHost().getPrefs().getGiftExtraHints()));
						tag.setTextColor(getResources().getColor(R.color.white));
					} else {
						tag.setVisibility(View.GONE);
					}
				}
			} else if (rewardTagContainer.getVisibility() != View.GONE) {
				rewardTagContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Normal levels show the gift through RewardDialog, and success clears the gift, its stored
	 * index, the level counter and the session wins. Special and daily levels show one
	 * AnimatedPromoFragment at a time (tag "z0.f"), marked as a result-only popup when no rewarded
	 * ad is available. With no reward pending, it falls through to the next-level popup.
	 */
	public final void showRewardPopup() {
		if (hasPendingReward()) {
			if (!level.isSpecial() && !level.isDaily()) {
				FragmentActivity activity = getActivity();
				RemoteConfig config = RemoteConfig.instance;
				boolean giftInterstitial = false;
				try {
					giftInterstitial = config.config.getBoolean("gift_popup_interstitial");
				} catch (Throwable ignored) {
				}
				if (RewardDialog.showIfAvailable(activity, giftInterstitial, false, currentGiftIndex, 2)) {
					currentGiftIndex = -1;
					giftWinIndex = -1;
					giftImage.setVisibility(View.GONE);
					if (getGameHost() != null) {
						getGameHost().getPrefs().dailyPrefs.edit().putInt("current_gift_indexgsdhfsdfg243", -1).apply();
						getGameHost().getPrefs().dailyPrefs.edit().putInt("last_gift_level_counter", 0).apply();
					}
					((MainActivity) getActivity()).giftManager.sessionWins = 0;
				}
			} else if (getActivity() != null) {
				final MainActivity activity = (MainActivity) getActivity();
				final boolean daily = level.isDaily();
				final boolean special = level.isSpecial();
				AdUnit ads;
				boolean rewardedAvailable = !activity.isNoAds(true) && (ads = AdUnit.instance) != null && ads.isRewardedReady(activity.getApplicationContext());
				boolean isResult = !rewardedAvailable;
				try {
					if (activity.getSupportFragmentManager().findFragmentByTag("z0.f") == null) {
						final AnimatedPromoFragment promoFragment = new AnimatedPromoFragment();
						promoFragment.setArguments(new Bundle());
						final Bundle args = new Bundle();

						args.putBoolean("is_daily", daily);
						args.putBoolean("is_special", special);
						args.putBoolean("is_result", isResult);
						args.putInt("hint_count", 1);
						args.putBoolean("is_cancel", false);
						AnalyticsLogger.instance.logEventWithParams("special_reward_pop_up_show", Pair.create("daily", "" + daily), Pair.create("special", "" + special));
						promoFragment.setArguments(args);

						promoFragment.show(activity.getSupportFragmentManager(), "z0.f");
					}
				} catch (Throwable ignored) {
				}
			}
		} else {
			showNextLevelPopup();
		}
	}

	public final void resumeDiffAnimations() {
		// Both images' highlights are restarted once, and the flag keeps repeat calls from
		// restarting them again.
		if (animationsStopped) {
			animationsStopped = false;
			for (DiffsImageView diffImage : diffImages) {
				diffImage.restartHighlight();
			}
		}
	}

	/**
	 * Fills values for the stage row and returns (first completion, special level unlocked). A
	 * level with spots still unfound returns (false, false) and leaves values untouched.
	 */
	public final Pair<Boolean, Boolean> completeLevel(ContentValues values) {
		boolean shouldUnlockSpecialImages = false;
		boolean firstCompletion;
		// Completion needs every difference found unless MainActivity.cheatsEnabled is set.
		if (level.score != level.diffCount && !MainActivity.cheatsEnabled) {
			firstCompletion = false;
		} else {
			// Final time is the wall clock minus levelStartTime, so it includes earlier sessions.
			level.timeSpent = (int) (System.currentTimeMillis() / 1000L) - levelStartTime;
			int timeSpent = level.timeSpent;
			int stars;
			if (LevelColumns.starsEnabled) {
				float percent;
				if (!LevelColumns.starsEnabled) {
					percent = 0.0F;
				} else {
					int average = level.averageTime;
					percent = average <= 0 ? -100.0F : (float) (timeSpent - average) / average * 100.0F;
				}
				stars = LevelColumns.starSteps.length + 1;
				// Stars are the index of the first threshold that the percentage reaches, plus
				// one, or starSteps.length + 1 when none is reached; with stars disabled, the
				// result is 0.
				for (int step = 0; step < LevelColumns.starSteps.length; step++) {
					if (percent >= LevelColumns.starSteps[step]) {
						stars = step + 1;
						break;
					}
				}
			} else {
				stars = 0;
			}
			level.topTimeScore = stars;

			values.put("completed", 1);
			// A special level always stores at least 1 second.
			values.put("time_spent", level.isSpecial() ? Math.max(1, level.timeSpent) : level.timeSpent);
			values.put("top_time_score", level.topTimeScore);

			if (level.wasCompleted != 1) {
				level.wasCompleted = 1;
				values.put("wascompleted", 1);
				// Only chapters 1 and 4 count as a first completion that unlocks levels; a repeat
				// win leaves it false.
				firstCompletion = level.chapter == 1 || level.chapter == 4;
			} else {
				firstCompletion = false;
			}

			// Unlock the next locked level, and the special level after every tenth one
			if (firstCompletion && !level.isDaily() && !level.isJourney()) {
				// Unlocks the lowest locked level in chapters 1 or 4. If that level's order_id is
				// a multiple of 10 (for example 20), the specials in chapters 2 and 5 with the
				// next order_id (21) are unlocked as well.
				Cursor levelCursor = getActivity().getContentResolver().query(StagesContract.CONTENT_URI, new String[]{"_id", "image_nr", "order_id"}, "locked = ? AND (chapter_id = ? OR chapter_id = ? )", new String[]{"1", "1", "4"}, "order_id ASC,image_nr ASC LIMIT 1");

				if (levelCursor.moveToFirst()) {
					final ContentValues contentValues = new ContentValues();
					contentValues.put("locked", 0);
					getActivity().getContentResolver().update(StagesContract.CONTENT_URI, contentValues, "_id = ? ", new String[]{"" + levelCursor.getInt(0)});
					if (levelCursor.getInt(2) % 10 == 0) {
						final int updates = getActivity().getContentResolver().update(StagesContract.CONTENT_URI, contentValues, "order_id = ? AND ( chapter_id =? OR chapter_id =? ) AND locked != ? ", new String[]{"" + (levelCursor.getInt(2) + 1), "2", "5", "0"});

						// The prefs flag records that a special level was actually unlocked.
						if (updates > 0) {
							((HostActivityContract) getActivity()).getPrefs().dailyPrefs.edit().putLong("new_special_unlock_id", 1L).apply();
						}
						shouldUnlockSpecialImages = true;
					}
				}
				levelCursor.close();
			}
		}
		return new Pair<>(firstCompletion, shouldUnlockSpecialImages);
	}

	/**
	 * Wins the level outright without the taps: full score, and mistakes and hints both recorded
	 * as 1. Every spot is marked found in storage and in both images, and the popup opens with the
	 * long delay. Zoom is reset after the popup is shown.
	 */
	public final void winLevel() {
		if (getActivity() == null) {
			return;
		}
		level.completed = 1;
		level.mistakes = 1;
		level.hintsUsed = 1;
		level.score = level.diffCount;

		final ContentValues values = new ContentValues();
		values.put("score", level.diffCount);
		values.put("no_hints", 1);
		values.put("no_hearts", 1);
		Pair<Boolean, Boolean> pair = completeLevel(values);
		getActivity().getContentResolver().update(StagesContract.CONTENT_URI, values, "_id=?", new String[]{"" + level.id});

		values.clear();
		values.put("found", 1);
		getActivity().getContentResolver().update(DiffsContract.CONTENT_URI, values, "stage_id=?", new String[]{"" + level.id});

		for (int dIndex = 0; dIndex < diffImages.length; ++dIndex) {
			DiffsImageView dImage = diffImages[dIndex];

			for (SavedRect r : dImage.diffs) {
				r.flags = 1;
			}
			dImage.invalidate();
		}

		showGameOver(true, true, pair.first, pair.second, true, true);
		pendingWin = false;
		diffImages[0].zoom = 1f;
		diffImages[0].applyZoom();
		diffImages[1].zoom = 1f;
		diffImages[1].applyZoom();
	}

	/**
	 * Fades view's alpha from mFrom to mTo over mDuration. With a delay, the view is made VISIBLE
	 * only when the delay ends. The callback runs only while the fragment is attached.
	 * clearAnimation comes after the callback, so a fade-out callback can hide the view before
	 * fillAfter's alpha is dropped.
	 */
	public final void fadeView(final View view, final int mDelay, final int mDuration, final float mFrom, final float mTo, final AnimationCallback animationCallback) {
		final AlphaAnimation alphaAnimation = new AlphaAnimation(mFrom, mTo);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setDuration(mDuration);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!isActive()) {
					return;
				}

				if (animationCallback != null) {
					animationCallback.onFinished();
				}
				view.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		}
		);
		if (mDelay > 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public final void run() {
					if (!isActive()) {
						return;
					}

					view.setVisibility(View.VISIBLE);
					view.startAnimation(alphaAnimation);
				}
			}, mDelay);
		} else {
			view.startAnimation(alphaAnimation);
		}
	}

	/**
	 * Builds the popup rows in reveal order. It adds the header (daily options or buttons) and,
	 * after a win with details, the score row, unless skipHeader is set. A loss adds a restart
	 * row, then come the next special level, a native ad, the menu row (holding Next) and Skip.
	 */
	public final LinkedList<LinkedList<View>> collectGameOverViews(boolean skipHeader, boolean win, boolean canTryAgain, boolean hasNext, boolean canSkip) {
		LinkedList<LinkedList<View>> list = new LinkedList<>();
		RemoteConfig config = RemoteConfig.instance;
		if (!skipHeader) {
			if (level.isDaily()) {
				list.add(new OptionViewList(this));
			} else {
				list.add(new ButtonViewList(this));
			}
			if (win) {
				boolean showDetails = showsLevelDetails();
				if (!showDetails) {
					boolean detailsEnabled = false;
					try {
						detailsEnabled = config.config.getBoolean("show_lvl_details");
					} catch (Throwable ignored) {
					}
					showDetails = detailsEnabled;
				}
				if (showDetails) {
					list.add(new ScoreViewList(this));
				}
			}
		}
		int buttonCount;
		boolean showAdViews;
		if (!win) {
			boolean withHint = false;
			if (canTryAgain) {
				boolean restartWithHint = true;
				try {
					restartWithHint = config.config.getBoolean("show_restart_with_hint");
				} catch (Throwable ignored) {
				}
				withHint = restartWithHint;
			}
			if (withHint) {
				list.add(new HeaderViewList(this));
			} else {
				list.add(new RestartViews(this));
			}
			// buttonCount counts offers other than Next: a loss restart, the next special level
			// and Skip.
			buttonCount = 1;
			showAdViews = false;
		} else {
			buttonCount = 0;
			showAdViews = true;
		}
		if (hasNextLevel) {
			buttonCount++;
			list.add(new NextSpecialViews(this));
			showAdViews = false;
		}
		// A native ad row is added only after a win with no next special level, and only without
		// no-ads.
		if (showAdViews && !((MainActivity) getActivity()).isNoAds(false)) {
			list.add(new NativeAdViews(this));
		}
		boolean mainMenuButtonEnabled = true;
		try {
			mainMenuButtonEnabled = config.config.getBoolean("main_menu_game_over_button");
		} catch (Throwable ignored) {
		}
		LinkedList<View> menuViews;
		if (mainMenuButtonEnabled) {
			menuViews = new MainMenuViews(this);
		} else {
			menuViews = new LinkedList<>();
		}
		if (hasNext) {
			menuViews.add(nextContainer);
		}
		list.add(menuViews);
		if (canSkip) {
			buttonCount++;
			list.add(new SkipViews(this));
		}
		if (hasNext) {
			boolean greenNext = true;
			try {
				greenNext = config.config.getBoolean("green_next");
			} catch (Throwable ignored) {
			}
			if (greenNext) {
				// The next button is highlighted when it is the only action offered
				boolean onlyNext = buttonCount == 0;
				nextContainer.setBackgroundResource(onlyNext ? R.drawable.selector_game_over_special : R.drawable.selector_game_over_std);
				nextText.setTextColor(getResources().getColor(onlyNext ? android.R.color.white : R.color.menu_bg_inverse));
			}
		}
		return list;
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		// The host activity is the game listener when it implements the interface; onDetach clears
		// it.
		if (context instanceof GameListener) {
			gameListener = (GameListener) context;
		}
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Retained, so level state survives rotation; onCreateView rebinds the views and restores
		// from the bundle.
		setRetainInstance(true);
		RemoteConfig config = RemoteConfig.instance;
		long livesCount = 3L;
		try {
			livesCount = config.config.getLong("lives_count");
		} catch (Throwable ignored) {
		}
		int lives = maxLives = (int) livesCount;
		// With 3 lives, livesStep is round(6 / 3) = 2; 4 lives gives round(1.5) = 2, 5 lives gives
		// round(1.2) = 1, and 2 lives gives 3.
		livesStep = Math.max(1, (int) Math.round((double) heartIcons.length / lives));
		if (getArguments() != null) {
			// The level, its cached spots and the tutorial flag come from the arguments, so a
			// recreated fragment resumes the same board.
			level = (LevelData) getArguments().getParcelable("imagedata");
			getArguments().getBoolean("is_preview");
			diffSpots = getArguments().getParcelableArrayList("errors_list");
			tutorialFirstPlay = getArguments().getBoolean("arg_tutorial_first_play");
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		getResources().getDrawable(R.drawable.hint_vignette);
		RemoteConfig config = RemoteConfig.instance;
		boolean timerEnabled = false;
		try {
			timerEnabled = config.config.getBoolean("use_game_timer");
		} catch (Throwable ignored) {
		}
		useGameTimer = timerEnabled;
		boolean rewardInterstitial = false;
		try {
			rewardInterstitial = config.config.getBoolean("show_reward_interstitial");
		} catch (Throwable ignored) {
		}
		showRewardInterstitial = rewardInterstitial;
		timeErrorPenalty = config.getExtraSeconds(false);
		secondaryTimerLimit = config.getExtraSeconds(true);
		View view = inflater.inflate(R.layout.fragment_compare_images, group, false);
		adContainer = (ViewGroup) view.findViewById(R.id.ad_native_container);
		int tutorialIndex;
		boolean restoring;
		// A non-null bundle means a restore: the game-over state and tutorial step come back, and
		// startLevel keeps the current timer and gift.
		if (bundle != null) {
			gameOver = bundle.getBoolean("game_over", false);
			gameOverWin = bundle.getBoolean("game_over_win", false);
			orientationChanged = bundle.getBoolean("game_over_orirentation_changed", false);
			tutorialIndex = bundle.getInt("tutorial_index", -1);
			restoring = true;
		} else {
			tutorialIndex = getArguments() != null ? getArguments().getInt("tutorial_index") : -1;
			restoring = false;
		}
		particlesContainer = (ViewGroup) view.findViewById(R.id.game_over_particles);
		winMessage = (TextView) view.findViewById(R.id.win_message);
		confettiContainer = (ViewGroup) view.findViewById(R.id.confetti_container);
		gameplayContainer = (ViewGroup) view.findViewById(R.id.gameplay_container);
		gameOverPopup = (ViewGroup) view.findViewById(R.id.game_over_popup);
		gameOverInside = (ViewGroup) view.findViewById(R.id.game_over_popup_inside);
		specialFrame = view.findViewById(R.id.special_frame);
		dailyCheckMark = view.findViewById(R.id.daily_check_mark);
		settingsButton = view.findViewById(R.id.game_over_settings);
		mainMenuButton = view.findViewById(R.id.game_over_mainmenu);
		mainMenuTop = view.findViewById(R.id.game_over_mainmenu_top);
		mainMenuContainer = view.findViewById(R.id.game_over_mainmenu_container);
		nextContainer = (ViewGroup) view.findViewById(R.id.game_over_next);
		skipContainer = (ViewGroup) view.findViewById(R.id.game_over_skip);
		skipParent = (ViewGroup) view.findViewById(R.id.game_over_skip_parent);
		tryAgainContainer = (ViewGroup) view.findViewById(R.id.try_again_container);
		tryAgainHintContainer = (ViewGroup) view.findViewById(R.id.try_again_container_with_hint);
		tryAgainHintText = (TextView) view.findViewById(R.id.try_again_text_with_hint);
		nextSpecialContainer = (ViewGroup) view.findViewById(R.id.next_special_container);
		specialImage = (ImageView) view.findViewById(R.id.special_image_view);
		creditsContainer = (ViewGroup) view.findViewById(R.id.go_credits_container);
		creditsTitle = (TextView) view.findViewById(R.id.go_credits_title);
		restartCreditsContainer = (ViewGroup) view.findViewById(R.id.go_restart_credits_container);
		restartCreditsTitle = (TextView) view.findViewById(R.id.go_restart_credits_title);
		restartVideoIcon = (ImageView) view.findViewById(R.id.go_restart_watch_video_icon);
		previewImage = (ShapeableImageView) view.findViewById(R.id.image_preview);
		previewContainer = view.findViewById(R.id.image_preview_container);
		itemNumberContainer = view.findViewById(R.id.item_number_container);
		completedFlag = (ImageView) view.findViewById(R.id.item_completed_flag);
		itemNumberText = (TextView) view.findViewById(R.id.item_number);
		skipIcon = (ImageView) view.findViewById(R.id.game_over_skip_icon);
		TextView skipText = (TextView) view.findViewById(R.id.game_over_skip_text);
		nextText = (TextView) view.findViewById(R.id.game_over_next_text);
		gameOverLogo = (ImageView) view.findViewById(R.id.game_over_logo);
		hintButton = (ImageButton) view.findViewById(R.id.hint_button);
		hintButtonContainer = (ViewGroup) view.findViewById(R.id.hint_button_container);
		hintsLeftText = (TextView) view.findViewById(R.id.hints_left);
		rewardTagContainer = view.findViewById(R.id.reward_tag_continer);
		rewardTags = new TextView[]{(TextView) view.findViewById(R.id.reward_tag_1), (TextView) view.findViewById(R.id.reward_tag)};
		livesMarker = (ImageView) view.findViewById(R.id.lives_marker);
		wrongPositionView = view.findViewById(R.id.wrong_position_container);
		imagesContainer = view.findViewById(R.id.images_container);
		completedDiffsContainer = (ViewGroup) view.findViewById(R.id.completed_diffs_container);
		currentLevelText = (TextView) view.findViewById(R.id.current_level_tag);
		timerText = (TextView) view.findViewById(R.id.timer_tag);
		timerErrorText = (TextView) view.findViewById(R.id.timer_tag_error);
		hintClearedViews = new HintClearedView[]{(HintClearedView) view.findViewById(R.id.top_hint_clipped_view), (HintClearedView) view.findViewById(R.id.bottom_hint_clipped_view)};
		diffImages = new DiffsImageView[2];
		diffImages[0] = (DiffsImageView) view.findViewById(R.id.top_image_compare);
		diffImages[1] = (DiffsImageView) view.findViewById(R.id.bottom_image_compare);
		diffFoundAnim = (ImageView) view.findViewById(R.id.diff_found_anim);
		giftFoundAnim = (ImageView) view.findViewById(R.id.gift_found_anim);
		giftImage = (ImageView) view.findViewById(R.id.gift_image);
		extraInfoContainer = (ViewGroup) view.findViewById(R.id.extra_info_container);
		scoreContainer = (ViewGroup) view.findViewById(R.id.score_container);
		starsContainer = (ViewGroup) view.findViewById(R.id.stars_container);
		imgDescText = (TextView) view.findViewById(R.id.img_desc);
		imgDescDummy = view.findViewById(R.id.img_desc_dummy);
		averageTimeTitle = (TextView) view.findViewById(R.id.average_time_title);
		scoreTimeTitle = (TextView) view.findViewById(R.id.score_time_title);
		scoreStarsTitle = (TextView) view.findViewById(R.id.score_stars_title);
		scoreStarsDesc = (TextView) view.findViewById(R.id.score_stars_desc);
		starImages = new ImageView[]{(ImageView) view.findViewById(R.id.star_1), (ImageView) view.findViewById(R.id.star_2), (ImageView) view.findViewById(R.id.star_3), (ImageView) view.findViewById(R.id.star_4), (ImageView) view.findViewById(R.id.star_5)};
		scoreSeparators = new View[]{view.findViewById(R.id.scores_separator_1), view.findViewById(R.id.scores_separator_2)};
		averageTimeContainer = (ViewGroup) view.findViewById(R.id.average_time_container);
		scoreYourTimeContainer = (ViewGroup) view.findViewById(R.id.score_your_time_container);
		scoreStarsContainer = (ViewGroup) view.findViewById(R.id.score_stars_container);
		toolbarCreditsContainer = (ViewGroup) view.findViewById(R.id.toolbar_credits_container);
		((TextView) view.findViewById(R.id.toolbar_credits_title)).setText(getString(R.string.std_list_nr, config.getHintPrice()));
		creditsTitle.setText(getString(R.string.std_list_nr, config.getSpecialLevelPrice()));
		int restartPrice = 10;
		try {
			restartPrice = (int) config.config.getLong("shop_coins_restart_1_price");
		} catch (Throwable ignored) {
		}
		restartCreditsTitle.setText(getString(R.string.std_list_nr, restartPrice));
		// Zoom is disabled at tutorial step 0.
		diffImages[0].setZoomEnabled(tutorialIndex != 0);
		diffImages[1].setZoomEnabled(tutorialIndex != 0);
		// The top picture hugs its bottom edge and the bottom picture its top edge, so the two
		// meet in the middle.
		diffImages[0].setScaleType(ImageView.ScaleType.FIT_END);
		diffImages[1].setScaleType(ImageView.ScaleType.FIT_START);
		for (int imageIndex = 0; imageIndex < diffImages.length; imageIndex++) {
			// Image moves post ViewUpdateTask(9) onto the UI thread.
			diffImages[imageIndex].setOnTouchImageViewListener(new DiffsImageView.OnTouchImageViewListener() {
				@Override
				public final void onMove() {
					CompareImagesFragment fragment = CompareImagesFragment.this;
					if (fragment.getActivity() != null) {
						fragment.getActivity().runOnUiThread(new ViewUpdateTask(9, fragment));
					}
				}
			});
		}
		tryAgainHintText.setText(getResources().getString(R.string.restart_with, 1));
		tryAgainContainer.setOnClickListener(new GameEndClickListener(0, this));
		tryAgainHintContainer.setOnClickListener(new GameOverActionListener(0, this));
		nextSpecialContainer.setOnClickListener(new SpecialGameOverListener(0, this));
		// Swallows touches on the popup so they do not reach the images beneath it.
		gameOverPopup.setOnTouchListener(new TouchBlocker());
		nextContainer.setOnClickListener(new GameOverActionListener(1, this));
		skipContainer.setOnClickListener(new SpecialGameOverListener(1, this));
		settingsButton.setOnClickListener(new GameEndClickListener(1, this));
		GameOverActionListener mainMenuListener = new GameOverActionListener(2, this);
		mainMenuButton.setOnClickListener(mainMenuListener);
		mainMenuTop.setOnClickListener(mainMenuListener);
		boolean mainMenuInPopup = true;
		try {
			mainMenuInPopup = config.config.getBoolean("main_menu_game_over_button");
		} catch (Throwable ignored) {
		}
		// "main_menu_game_over_button" decides whether the main menu button sits in the popup or
		// at the top; exactly one of them is visible.
		mainMenuContainer.setVisibility(mainMenuInPopup ? View.VISIBLE : View.GONE);
		boolean mainMenuInPopupAgain = true;
		try {
			mainMenuInPopupAgain = config.config.getBoolean("main_menu_game_over_button");
		} catch (Throwable ignored) {
		}
		mainMenuTop.setVisibility(mainMenuInPopupAgain ? View.GONE : View.VISIBLE);
		wrongPressSize = getResources().getDimensionPixelSize(R.dimen.wrong_press_size);
		leafWidth = getResources().getDimensionPixelSize(R.dimen.diff_leaf_width);
		leafHeight = getResources().getDimensionPixelSize(R.dimen.diff_leaf_height);
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public final boolean onSingleTapUp(MotionEvent event) {
				CompareImagesFragment fragment = CompareImagesFragment.this;
				// Taps are ignored while writes from earlier taps are still pending.
				if (hasPendingActions()) {
					return false;
				}
				if (!tutorialController.isInProgress()) {
					resumeDiffAnimations();
				}
				if (!isLevelFinished() && !gameOver) {
					restartNoMoveTimer();
					Rect containerRect = new Rect();
					imagesContainer.getHitRect(containerRect);
					boolean found = false;
					int foundIndex = 0;
					boolean hitFoundSpot = false;
					boolean hitImage = false;
					for (int imageIndex = 0; imageIndex < diffImages.length; imageIndex++) {
						DiffsImageView image = diffImages[imageIndex];
						Rect imageRect = new Rect();
						image.getHitRect(imageRect);
						// Each image's hit rect is checked in turn, and the tap is converted into
						// that image's own coordinates.
						if (imageRect.contains((int) event.getX(), (int) event.getY())) {
							PointF point = new PointF(event.getX() - imageRect.left, event.getY() - imageRect.top);
							for (int spotIndex = 0; spotIndex < image.diffs.size(); spotIndex++) {
								SavedRect spot = image.diffs.get(spotIndex);
								// A spot rect is padded by extra_diff_pad before testing. A tap on
								// an already found spot sets hitFoundSpot, so it costs nothing.
								if (image.getDiffRect(getContext().getResources().getDimension(R.dimen.extra_diff_pad), spotIndex).contains(point.x, point.y)) {
									if (spot.flags != 1) {
										spot.flags = 1;
										ValueAnimator animator = image.highlightAnimator;
										if (animator != null) {
											animator.cancel();
											image.highlightAnimator = null;
										}
										image.highlightTarget = null;
										image.restartHighlight();
										// (imageIndex + 1) % 2 picks the other picture, and its
										// highlight is reset too.
										int otherIndex = imageIndex + 1;
										DiffsImageView other = diffImages[otherIndex % diffImages.length];
										ValueAnimator otherAnimator = other.highlightAnimator;
										if (otherAnimator != null) {
											otherAnimator.cancel();
											other.highlightAnimator = null;
										}
										other.highlightTarget = null;
										other.restartHighlight();
										image.invalidate();
										diffImages[otherIndex % diffImages.length].invalidate();
										if (isActive()) {
											// The spot's stored _id is passed to the write, and
											// score and actionCount rise before it is queued.
											int spotId = diffSpots.get(spotIndex).index;
											level.score++;
											actionCount++;
											BackgroundTasks.execute(new LevelCompleteTask(spotId, fragment));
										}
										foundIndex = spotIndex;
										found = true;
										break;
									}
									hitFoundSpot = true;
								}
							}
							hitImage = true;
						}
						if (found) {
							break;
						}
					}
					boolean giftFound;
					if (found) {
						if (tutorialController.isInProgress()) {
							tutorialController.nextStep(fragment, tutorialFirstPlay);
							resumeDiffAnimations();
						}
						int score = level.score;
						// The marker for this find is score - 1, limited to the last marker: score
						// 3 uses index 2, and score 9 with 7 markers uses 6.
						int markerIndex = score - 1 < 0 ? 0 : (score < completedDiffsContainer.getChildCount() ? level.score : completedDiffsContainer.getChildCount()) - 1;
						View marker = completedDiffsContainer.getChildAt(markerIndex);
						animateFlyTo(event, diffFoundAnim, marker, leafWidth, leafHeight, new DelayedSetup(2, fragment));
						// A gift is revealed when the found spot's index equals giftWinIndex and
						// no gift is pending; it is saved at once so it survives leaving.
						if (giftWinIndex == foundIndex && currentGiftIndex < 0) {
							RemoteConfig giftConfig = RemoteConfig.instance;
							boolean showGifts = true;
							try {
								showGifts = giftConfig.config.getBoolean("show_popup_reward_gifts");
							} catch (Throwable ignored) {
							}
							if (showGifts && shouldShowRewardPopup()) {
								Random random = new Random();
								int giftIndex = currentGiftIndex = random.nextInt(giftIcons.length);
								giftFoundAnim.setImageResource(giftIcons[giftIndex]);
								giftImage.setImageResource(giftIcons[currentGiftIndex]);
								if (getGameHost() != null) {
									SettingsStore prefs = getGameHost().getPrefs();
									prefs.dailyPrefs.edit().putInt("current_gift_indexgsdhfsdfg243", currentGiftIndex).apply();
								}
								ImageView anim = giftFoundAnim;
								animateFlyTo(event, anim, giftImage, anim.getMeasuredWidth(), giftFoundAnim.getMeasuredHeight(), null);
								giftFound = true;
							} else {
								giftFound = false;
							}
						} else {
							giftFound = false;
						}
						GameListener listener = gameListener;
						if (listener != null) {
							listener.onTap(true, giftFound);
						}
					} else {
						giftFound = false;
					}
					// A wrong tap must land inside an image and not on a found spot; taps between
					// the pictures do nothing.
					if (!found && hitImage && !hitFoundSpot) {
						GameListener listener = gameListener;
						if (listener != null) {
							listener.onTap(false, giftFound);
						}
						wrongPositionView.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imagesContainer.getLayoutParams();
						Rect margins = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
						View wrongView = wrongPositionView;
						float x = event.getX();
						float y = event.getY();
						int size = wrongPressSize;
						float width = imagesContainer.getMeasuredWidth();
						float height = imagesContainer.getMeasuredHeight();
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
						// The marker is centred on the tap, shifted by the container's margins.
						// Near the right or bottom edge it is anchored to that edge instead of to
						// the left or top.
						float left = x + margins.left;
						float top = y + margins.top;
						params.setMargins(0, 0, 0, 0);
						float sizeF = size;
						float half = sizeF / 2.0F;
						int markerLeft = (int) (left - half);
						int markerTop = (int) (top - half);
						// Keep the wrong press marker inside the images container
						float markerLeftF = markerLeft;
						if (markerLeftF > margins.left + width - sizeF) {
							params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
							params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
							params.rightMargin = (int) (margins.left + width + margins.right - sizeF - markerLeftF);
						} else {
							params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
							params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
							params.leftMargin = markerLeft;
						}
						float markerTopF = markerTop;
						if (markerTopF > margins.top + height - sizeF) {
							params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
							params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
							params.bottomMargin = (int) (margins.top + margins.bottom + height - sizeF - markerTopF);
						} else {
							params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
							params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
							params.topMargin = markerTop;
						}
						wrongView.setLayoutParams(params);
						View pressedView = wrongPositionView;
						wrongPressAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
						wrongPressAnimation.setFillAfter(true);
						wrongPressAnimation.setDuration(1000L);
						wrongPressAnimation.setAnimationListener(new HideOnAnimationEndListener(fragment, pressedView));
						pressedView.startAnimation(wrongPressAnimation);
						if (!tutorialController.isInProgress() && isActive()) {
							LevelData current = level;
							int mistakes = current.mistakes;
							// No penalty applies once mistakes reach maxLives. In timer mode a
							// mistake costs timeErrorPenalty seconds and the clock is re-anchored;
							// in lives mode it costs a heart.
							if (mistakes < maxLives) {
								if (useGameTimer) {
									current.timeSpent += timeErrorPenalty;
									resetLevelStartTime();
									timerErrorText.clearAnimation();
									ViewPropertyAnimator animator = timerFloatAnimator;
									if (animator != null) {
										animator.cancel();
									}
									float lift = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, getResources().getDisplayMetrics());
									timerErrorText.setVisibility(View.VISIBLE);
									timerErrorText.setAlpha(1.0F);
									int[] location = new int[2];
									timerText.getLocationInWindow(location);
									int timerX = location[0];
									// The error label's right edge lines up with the timer's right
									// edge and sits half the timer's height plus 6 dp above its
									// top; it then rises 20 dp and fades to 0.4.
									int errorX = timerText.getWidth() + timerX - timerErrorText.getWidth();
									int errorY = location[1] - timerText.getHeight() / 2 - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, getResources().getDisplayMetrics());
									timerErrorText.setVisibility(View.VISIBLE);
									float startX = errorX;
									timerErrorText.setX(startX);
									float startY = errorY;
									timerErrorText.setY(startY);
									timerFloatAnimator = timerErrorText.animate().setDuration(1000L).x(startX).y(startY - lift).alpha(0.4F).setListener(new TimerAnimationListener(fragment));
									updateTimer();
								} else {
									onLifeLost(mistakes + 1);
								}
							}
							// Out of lives: the failure is logged, and a continue offer may be
							// shown; if it is not, the lose popup opens.
							if (level.mistakes >= maxLives && !useGameTimer && !isRewardDialogShowing()) {
								AnalyticsLogger.instance.logLevelEvent("level_fail", level.chapter, level.group, level.isDaily() ? level.imageNr : level.number, (int) (System.currentTimeMillis() / 1000L) - levelStartTime, level.hintsUsed, getResources().getConfiguration().orientation, ((HostActivityContract) getActivity()).getPrefs().dailyPrefs.getInt("completed_levels", 0), true);
								if (getHintManager().shouldShowStartAds()) {
									RemoteConfig failConfig = RemoteConfig.instance;
									boolean showInterstitial = true;
									try {
										showInterstitial = failConfig.config.getBoolean("show_remote_interstitial");
									} catch (Throwable ignored) {
									}
									if (showInterstitial && RewardDialog.showIfAvailable(getActivity(), showRewardInterstitial, useGameTimer, -1, 1)) {
										// Elapsed time is stored before the offer, and the clock
										// is re-anchored.
										level.timeSpent = (int) (System.currentTimeMillis() / 1000L) - levelStartTime;
										resetLevelStartTime();
										return imagesContainer.performClick();
									}
								}
								if (!isRewardDialogShowing()) {
									showGameOver(true, false, false, false, true, false);
								}
							}
						}
					}
					return imagesContainer.performClick();
				}
				return imagesContainer.performClick();
			}
		});
		imagesContainer.setOnTouchListener(new DiffTouchListener());
		hintButton.setOnClickListener(new SpecialGameOverListener(2, this));
		// Built before startLevel, because startLevel and setTimerPaused read whether the tutorial
		// is in progress.
		tutorialController = new TutorialHandController(diffImages, view, tutorialIndex);
		startLevel(restoring);
		// A restored game over redraws the popup at once, without the fade.
		if (gameOver) {
			showGameOver(true, gameOverWin, false, false, false, false);
		}
		updateHintsButtons();
		getHintManager().listener = new HintCounter.Listener() {
			@Override
			public final void onChargeProgress(int progress, boolean full) {
				if (isActive() && hintButton != null) {
					// Partial charge only changes the icon. Full charge refreshes the hint UI and,
					// unless paused, restarts the idle timer and plays the ready sound.
					if (progress < hintIcons.length - 1 && !full) {
						int min = Math.min(Math.max(progress, 0), hintIcons.length - 1);
						hintButton.setImageResource(tutorialController.isInProgress() ? hintIcons[hintIcons.length - 1] : hintIcons[min]);
					} else {
						updateHintsButtons();
						updateHintsUI();
						if (!paused && getGameHost() != null && isActive()) {
							restartNoMoveTimer();
							SoundManager controller = getGameHost().getSoundManager();
							controller.play(controller.hintReadySound);
						}
					}
				}
			}

			@Override
			public final void onHintsChanged() {
				if (isActive()) {
					updateHintsButtons();
					updateHintsUI();
				}
			}
		};
		timerText.setTextColor(getResources().getColor(timerWarning ? R.color.timer_error_color : android.R.color.white));
		timerErrorText.setText(getResources().getString(R.string.time_error_text, timeErrorPenalty));
		// The tutorial hides hearts and timer and keeps the idle timers off.
		if (tutorialController.isInProgress()) {
			stopTimers();
			livesMarker.setVisibility(View.GONE);
			timerText.setVisibility(View.GONE);
		}
		if (tutorialController.isInProgress()) {
			layoutListener = new LayoutReadyListener(this, view);
			view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
		refreshHints();
		sessionListener = new PromoManager.Listener() {
			@Override
			public final void onActiveChanged(boolean changed) {
				refreshHints();
			}

			@Override
			public final void onStateChanged(boolean first, boolean second, boolean third, boolean fourth, boolean fifth, boolean sixth, boolean seventh, boolean eighth) {
				// Only the fifth and sixth state flags affect the reward tags.
				if (sixth || fifth) {
					refreshHints();
				}
			}
		};
		PromoManager session = ((MainActivity) getActivity()).giftManager;
		// Added here and removed in onDetach.
		session.listeners.add(sessionListener);
		if (getActivity() != null) {
			((AdHost) getActivity()).showAd(null, "compareimagesdd_");
		}
		return view;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onDestroyView() {
		// The drawables are cleared before the bitmaps are recycled. Both loaders are cancelled,
		// and any error from cancelling is ignored.
		PuzzleBitmapLoader[] tasks = backgroundTasks;
		super.onDestroyView();
		previewImage.setImageDrawable(null);
		diffImages[0].setImageDrawable(null);
		diffImages[1].setImageDrawable(null);
		if (leftBitmap != null) {
			leftBitmap.recycle();
			leftBitmap = null;
		}
		if (rightBitmap != null) {
			rightBitmap.recycle();
			rightBitmap = null;
		}
		try {
			AsyncTask task = tasks[0];
			if (task != null) {
				task.cancel(true);
			}
			AsyncTask secondTask = tasks[1];
			if (secondTask != null) {
				secondTask.cancel(true);
			}
		} catch (Throwable ignored) {
		}
		if (getActivity() != null) {
			((AdHost) getActivity()).releaseAd("compareimagesdd_");
		}
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		if (getActivity() != null) {
			PromoManager session = ((MainActivity) getActivity()).giftManager;
			PromoManager.Listener listener = sessionListener;
			if (listener != null) {
				// The promo listener and the hint manager's listener are detached, so neither
				// calls into this fragment after it leaves.
				session.listeners.remove(listener);
			}
			getHintManager().listener = null;
		}
		// Idle timers are cancelled even when no activity is attached.
		stopTimers();
		gameListener = null;
	}

	@Override
	public final void onPause() {
		paused = true;
		// Stops the next countdown tick before the time is stored.
		setTimerPaused(true);
		if (getActivity() != null) {
			// Elapsed seconds since the anchor. With 960 as the anchor and the time now at 1060,
			// 100 seconds are stored. Nothing is stored after a game over or during a reward
			// dialog.
			int spent = (int) (System.currentTimeMillis() / 1000L - levelStartTime);
			if (!gameOver && !isRewardDialogShowing()) {
				ContentValues values = new ContentValues();
				level.timeSpent = spent;
				values.put("time_spent", spent);
				getActivity().getContentResolver().update(StagesContract.CONTENT_URI, values, "_id=?", new String[]{"" + level.id});
			}
		}
		setTimerPulse(false);
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		ScreenListener listener = gameListener;
		if (listener != null) {
			listener.onScreenResumed("compareimagesdd_");
		}
		paused = false;
		// Re-anchors the clock to the stored timeSpent, so the time spent away is not counted.
		resetLevelStartTime();
		if (getArguments() != null) {
			// Applies a win or level switch that a rewarded ad delivered while the fragment was
			// paused.
			if (pendingWin) {
				winLevel();
			}
			LevelData pending = pendingLevel;
			if (pending != null) {
				setLevelData(pending, true);
				pendingLevel = null;
			}
		}
		setTimerPaused(false);
		setTimerPulse(true);
	}

	@Override
	public final void onSaveInstanceState(@NonNull Bundle bundle) {
		if (bundle != null) {
			bundle.putBoolean("game_over", gameOver);
			bundle.putBoolean("game_over_win", gameOverWin);
			TutorialHandController controller = tutorialController;
			bundle.putInt("tutorial_index", controller != null ? controller.step : -1);
			// Marks the game over as already reported, so the restored popup does not call
			// onGameOver again.
			if (gameOver) {
				bundle.putBoolean("game_over_orirentation_changed", true);
			}
		}
		super.onSaveInstanceState(bundle);
	}

	/**
	 * Returns two rows in window coordinates: row 0 holds each image's spot centre x (top,
	 * bottom), and row 1 holds each spot's bottom y.
	 */
	public final float[][] getDiffCenters(int index) {
		int[] topLocation = new int[2];
		int[] bottomLocation = new int[2];
		diffImages[0].getLocationInWindow(topLocation);
		diffImages[1].getLocationInWindow(bottomLocation);
		int[] xs = {topLocation[0], bottomLocation[0]};
		int[] ys = {topLocation[1], bottomLocation[1]};
		RectF[] rects = {diffImages[0].getDiffRect(getContext().getResources().getDimension(R.dimen.extra_diff_pad), index),
				diffImages[1].getDiffRect(getContext().getResources().getDimension(R.dimen.extra_diff_pad), index)};
		return new float[][]{{rects[0].centerX() + xs[0], rects[1].centerX() + xs[1]},
				{rects[0].bottom + ys[0], rects[1].bottom + ys[1]}};
	}

	/**
	 * Returns a one-row cursor for the next level, which the caller must close; it returns null
	 * when inactive, or when a special level is requested for a level that does not qualify.
	 * Chapters 1, 2, 4 and 5 search chapter 1, plus 4 when repeats are included.
	 */
	public final Cursor queryNextLevel(boolean special) {
		int chapter = level.chapter;
		boolean standard = chapter == 1 || chapter == 2 || chapter == 4 || chapter == 5;
		int mainChapter = standard ? 1 : chapter;
		int repeatChapter = standard ? 4 : chapter;
		RemoteConfig config = RemoteConfig.instance;
		boolean repeatLevels = false;
		try {
			repeatLevels = config.config.getBoolean("repeat_levels");
		} catch (Throwable ignored) {
		}
		// Repeats are searched when the config allows them or the player has already played one.
		boolean includeRepeat = repeatLevels || getActivity() != null && ((HostActivityContract) getActivity()).getPrefs().dailyPrefs.getBoolean("HAS_PLAYED_REPEAT", false);
		long lastDailyOrder;
		if (mainChapter == 3) {
			lastDailyOrder = ((HostActivityContract) getActivity()).getPrefs().getDaysSinceDayStart();
		} else {
			lastDailyOrder = 0L;
		}
		if (!isActive()) {
			return null;
		}
		String[] projection = LevelColumns.ALL;
		Uri levelsUri = StagesContract.CONTENT_URI;
		Cursor cursor;
		if (!special) {
			// Chapter 3 searches only up to the number of days since the day start: first the next
			// uncompleted entry after the current one, then any other uncompleted one.
			if (mainChapter == 3) {
				cursor = getActivity().getContentResolver().query(levelsUri, projection,
						"completed <= ? AND order_id <= ? AND (order_id > ? OR ( order_id = ? AND image_nr > ?))  AND (chapter_id =? ) ",
						new String[]{"0", "" + lastDailyOrder, level.number + "", level.number + "", level.imageNr + "", mainChapter + ""},
						"order_id ASC,image_nr ASC LIMIT 1");
				if (cursor.getCount() == 0) {
					cursor.close();
					cursor = getActivity().getContentResolver().query(levelsUri, projection,
							"completed <= ? AND order_id <= ? AND _id != ? AND chapter_id =? ",
							new String[]{"0", "" + lastDailyOrder, level.id + "", mainChapter + ""},
							"order_id ASC,image_nr ASC LIMIT 1");
				}
			} else {
				int group = level.group;
				// In a group above 0, locked >= 0 lets locked levels through as well; the search
				// takes the next uncompleted level after this one in the same group.
				String selection = "completed <= ? AND locked" + (group > 0 ? " >= ?" : " = ? ")
						+ " AND (order_id > ? OR ( order_id = ? AND image_nr > ?))  AND (chapter_id =? "
						+ (includeRepeat ? " OR chapter_id =? ) " : " ) ") + "AND group_id = ?";
				cursor = getActivity().getContentResolver().query(levelsUri, projection, selection,
						includeRepeat
								? new String[]{"0", "0", level.number + "", level.number + "", level.imageNr + "", mainChapter + "", repeatChapter + "", group + ""}
								: new String[]{"0", "0", level.number + "", level.number + "", level.imageNr + "", mainChapter + "", group + ""},
						"order_id ASC,image_nr ASC LIMIT 1");
				// Journey levels fall back to any other unlocked, uncompleted level in their own
				// group; other levels fall back to any unlocked, uncompleted level in the main or
				// repeat chapter.
				if (cursor.getCount() == 0 && level.isJourney()) {
					cursor.close();
					cursor = getActivity().getContentResolver().query(levelsUri, projection,
							"completed <= ? AND locked = ? AND _id != ? AND chapter_id =? AND (group_id =?  ) ",
							new String[]{"0", "0", level.id + "", mainChapter + "", level.group + ""},
							"order_id ASC,image_nr ASC LIMIT 1");
				}
				if (cursor.getCount() == 0 && !level.isJourney()) {
					cursor.close();
					cursor = getActivity().getContentResolver().query(levelsUri, projection,
							"completed <= ? AND locked = ? AND _id != ? AND (chapter_id =? ".concat(!includeRepeat ? " ) " : " OR chapter_id =? ) "),
							includeRepeat
									? new String[]{"0", "0", level.id + "", mainChapter + "", repeatChapter + ""}
									: new String[]{"0", "0", level.id + "", mainChapter + ""},
							"order_id ASC,image_nr ASC LIMIT 1");
				}
			}
		} else if (mainChapter == 3) {
			Cursor specialCursor = getActivity().getContentResolver().query(levelsUri, projection,
					"completed <= ? AND order_id <= ? AND (order_id > ? OR ( order_id = ? AND image_nr > ?))  AND (chapter_id =? OR "
							+ (includeRepeat ? "chapter_id =? OR " : "") + "chapter_id =? ) ",
					includeRepeat
							? new String[]{"0", "" + lastDailyOrder, level.number + "", level.number + "", level.imageNr + "", "2", "5", mainChapter + ""}
							: new String[]{"0", "" + lastDailyOrder, level.number + "", level.number + "", level.imageNr + "", "2", mainChapter + ""},
					"order_id ASC,image_nr ASC LIMIT 1");
			// The next entry is returned only if it is a special level (chapter 2 or 5); otherwise
			// the latest special level at or before the current order is used.
			if (specialCursor.getCount() > 0 && specialCursor.moveToFirst() && (specialCursor.getInt(specialCursor.getColumnIndex("chapter_id")) == 2 || specialCursor.getInt(specialCursor.getColumnIndex("chapter_id")) == 5)) {
				return specialCursor;
			}
			specialCursor.close();
			cursor = getActivity().getContentResolver().query(levelsUri, projection,
					"completed <= ? AND order_id <= ? AND _id != ? AND (chapter_id =?" + (includeRepeat ? " OR chapter_id =? " : "") + ") AND order_id <=? ",
					includeRepeat
							? new String[]{"0", "" + lastDailyOrder, level.id + "", "2", "5", level.number + ""}
							: new String[]{"0", "" + lastDailyOrder, level.id + "", "2", level.number + ""},
					"order_id DESC,image_nr DESC LIMIT 1");
		} else if (!level.isJourney() && level.number % 5 == 0) {
			Cursor specialCursor = getActivity().getContentResolver().query(levelsUri, projection,
					"completed <= ? AND locked = ? AND (order_id > ? OR ( order_id = ? AND image_nr > ?))  AND (chapter_id =? OR chapter_id =? "
							.concat(includeRepeat ? " OR  chapter_id =? OR chapter_id =? ) " : " ) "),
					includeRepeat
							? new String[]{"0", "0", level.number + "", level.number + "", level.imageNr + "", "2", "5", mainChapter + "", repeatChapter + ""}
							: new String[]{"0", "0", level.number + "", level.number + "", level.imageNr + "", "2", mainChapter + ""},
					"order_id ASC,image_nr ASC LIMIT 1");
			if (specialCursor.getCount() > 0 && specialCursor.moveToFirst() && (specialCursor.getInt(specialCursor.getColumnIndex("chapter_id")) == 2 || specialCursor.getInt(specialCursor.getColumnIndex("chapter_id")) == 5)) {
				return specialCursor;
			}
			specialCursor.close();
			cursor = getActivity().getContentResolver().query(levelsUri, projection,
					"completed <= ? AND locked = ? AND _id != ? AND ( chapter_id =? " + (includeRepeat ? " OR chapter_id =? " : "") + ") AND order_id <=? ",
					includeRepeat
							? new String[]{"0", "0", level.id + "", "2", "5", level.number + ""}
							: new String[]{"0", "0", level.id + "", "2", level.number + ""},
					"order_id DESC,image_nr DESC LIMIT 1");
		} else {
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Each tick adds one second to timeSpent and redraws the timer, then posts DelayedSetup(0) a
	 * second later while ticking is allowed. It stops at zero remaining, after a game over, while
	 * paused, or when inactive.
	 */
	public final void scheduleTimerTick() {
		if (getActivity() != null && isActive() && !gameOver && !paused) {
			int limit = gameTimerSeconds;
			int spent = level.timeSpent;
			if (limit - spent > 0) {
				boolean keepTicking = timerAllowed && useGameTimer;
				level.timeSpent = spent + 1;
				updateTimer();
				if (keepTicking) {
					timerRunning = true;
					new Handler().postDelayed(new DelayedSetup(0, this), 1000L);
					return;
				}
				timerRunning = false;
				return;
			}
		}
		timerRunning = false;
	}

	public final boolean hasPendingActions() {
		// True while any queued write counted in actionCount has not been counted back down.
		return actionCount > 0;
	}

	public final boolean showsLevelDetails() {
		// The score section needs a host with scores enabled, and is never shown for daily or
		// journey levels.
		return getGameHost() != null && getGameHost().getPrefs().hasScore() && !level.isDaily() && !level.isJourney();
	}

	public final HintCounter getHintManager() {
		// Reads the activity's hint counter; an activity must be attached.
		return ((MainActivity) getActivity()).rewardManager;
	}

	public final boolean isActive() {
		return getActivity() != null && isAdded() && !isDetached();
	}

	public final boolean isLevelFinished() {
		// True once every spot is found or the row is marked completed.
		return level.score == level.diffCount || level.completed == 1;
	}

	public final boolean isRewardDialogShowing() {
		FragmentActivity activity = getActivity();
		// Looks for the fragment tag "x0.e", the same one showGameOver checks.
		return activity.getSupportFragmentManager().findFragmentByTag("x0.e") != null;
	}

	public final void loadImages(boolean checkFiles) {
		int chapter = level.chapter;
		// Pictures past the last bundled image must be in the cache. If they are missing, the
		// level loader is started and the pictures are not shown yet. Chapters 4 and 5 skip this
		// check.
		if (chapter != 4 && chapter != 5 && checkFiles && level.imageNr > ImageLoader.lastBundledImage(chapter) && getActivity() != null) {
			File firstFile = BitmapLoader.getCacheFile(getActivity().getApplicationContext(), level.chapter, level.group, level.imageNr, false);
			File secondFile = BitmapLoader.getCacheFile(getActivity().getApplicationContext(), level.chapter, level.group, level.imageNr, true);
			if (!firstFile.exists() || !secondFile.exists()) {
				MainActivity activity = (MainActivity) getActivity();
				if (activity.levelLoader.load(null, null, false, -1, true, level.chapter, level.group, level.imageNr, true, true)) {
					activity.pendingTasks++;
				}
				return;
			}
		}
		// Larger sample size on devices with less memory
		int sampleSize = gameListener.getAvailableMemory() <= 2000.0 ? gameListener.getAvailableMemory() <= 600.0 ? 3 : 2 : 1;
		// Posted so the loaders start after the container has had a layout pass.
		imagesContainer.post(() -> {
			// The left picture goes on the top image; the right one's callback shows both.
			backgroundTasks[0] = new PuzzleBitmapLoader(getContext(), level.chapter, level.group, level.imageNr, sampleSize, false, (bitmap, sample) -> {
				if (bitmap != null && isActive()) {
					leftBitmap = bitmap;
					diffImages[0].sampleSize = sample;
					BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
					drawable.setTargetDensity(bitmap.getDensity());
					diffImages[0].setImageDrawable(drawable);
				}
			});
			backgroundTasks[1] = new PuzzleBitmapLoader(getContext(), level.chapter, level.group, level.imageNr, sampleSize, true, new SharedCallbackHandler(this, 1));
			backgroundTasks[0].execute();
			backgroundTasks[1].execute();
		});
	}

	public final HostActivityContract getGameHost() {
		return getActivity() != null ? (HostActivityContract) getActivity() : null;
	}

	/**
	 * Implemented by the host activity and picked up in onAttach; calls are skipped when it is
	 * null.
	 */
	public interface GameListener extends ScreenListener {
		void showRatingDialog();

		void onLevelClosed();

		boolean showRewarded(AdUnit.RewardedCallback callback);

		void onButtonClicked();

		boolean openSpecialLevel(Check<Boolean> open);

		void onGameOver(boolean win, boolean firstCompletion, boolean unlockedSpecial, int chapter);

		boolean isRewardedAdReady();

		void onTap(boolean found, boolean giftFound);

		double getAvailableMemory();
	}

	public final class DiffTouchListener implements View.OnTouchListener {
		public final PointF lastPoint = new PointF();

		@Override
		public final boolean onTouch(View view, MotionEvent motionEvent) {
			// The gesture detector sees every event first, so single taps reach the tap handler.
			gestureDetector.onTouchEvent(motionEvent);
			boolean zoomImageViewOutput = false;
			// Both images handle the event with the last drag point; the value kept is the one
			// from the bottom image.
			for (DiffsImageView page : diffImages) {
				zoomImageViewOutput = page.handleTouch(view, motionEvent, lastPoint.x, lastPoint.y);
			}

			if (zoomImageViewOutput) {
				PointF point = new PointF(motionEvent.getX(), motionEvent.getY());

				DiffsImageView zoomImageView = diffImages[0];
				// The top image's state decides whether lastPoint moves: it is set on down, and
				// follows the finger only while dragging.
				if ((zoomImageView.getState() == DiffsImageView.TouchState.NONE)
						|| (zoomImageView.getState() == DiffsImageView.TouchState.DRAG)
						|| (zoomImageView.getState() == DiffsImageView.TouchState.FLING)) {
					switch (motionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN:
							lastPoint.set(point);
							break;
						case MotionEvent.ACTION_MOVE:
							if (zoomImageView.getState() == DiffsImageView.TouchState.DRAG) {
								lastPoint.set(point.x, point.y);
							}
					}
				}
				return true;
			}
			return false;
		}
	}

	public interface AnimationCallback {
		void onFinished();
	}

	/**
	 * Ends the timer's pulse once the clock has stopped or left its last 30 s.
	 */
	public final class TimerPulseListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			if (!timerRunning || !timerWarning) {
				setTimerPulse(false);
			}
		}
	}

	/**
	 * The hint's highlight has grown in: the hinted spots stay highlighted in full until found.
	 */
	public static final class HintAnimDone implements Runnable {
		public final CompareImagesFragment fragment;
		public final ArrayList hints;

		public HintAnimDone(CompareImagesFragment fragment, ArrayList hints) {
			this.fragment = fragment;
			this.hints = hints;
		}

		@Override
		public void run() {
			if (fragment.isActive()) {
				for (DiffsImageView image : fragment.diffImages) {
					// The comparison is by identity, so a runnable from an older hint does nothing
					// once a newer hint has replaced the target list.
					if (image.highlightTarget == hints) {
						image.progress = 1f;
						image.invalidate();
					}
				}
			}
		}
	}

	/**
	 * The rewarded video for the next special level: watched through, that level opens (at once,
	 * or when the game resumes).
	 */
	public static final class RewardCallback implements AdUnit.RewardedCallback, Check<Boolean> {
		public final CompareImagesFragment fragment;
		public final LevelData level;

		public RewardCallback(CompareImagesFragment fragment, LevelData level) {
			this.fragment = fragment;
			this.level = level;
		}

		/**
		 * The next special level: a balance that covers its price pays for it outright; otherwise
		 * a rewarded ad is tried, and its result arrives in onAdDismissed.
		 */
		@Override
		public Boolean run() {
			Boolean bool = Boolean.TRUE;
			if (fragment.getGameHost().getPrefs().getStartCoins() >= RemoteConfig.instance.getSpecialLevelPrice()) {
				fragment.getGameHost().getPrefs().addCoins(-RemoteConfig.instance.getSpecialLevelPrice());
				fragment.setLevelData(level, true);
				return bool;
			}
			boolean shown = fragment.getActivity() != null && AdUnit.instance.showRewardedAd(fragment.getActivity(), this);
			if (!shown) {
				AnalyticsLogger.instance.logSimpleEvent("reward_special_game_over_error");
				// When the ad could not be shown and the level cannot be loaded, a connection
				// error is shown instead.
				if (!NetworkUtils.canLoad(fragment.getContext(), level)) {
					DialogHelper.showConnectionError(fragment.getActivity());
				}
			}
			return bool;
		}

		@Override
		public void onRewardEarned(boolean rewarded) {
		}

		@Override
		public void onAdDismissed(boolean rewarded) {
			if (rewarded) {
				// Opens the level at once while resumed; otherwise onResume opens it from
				// pendingLevel.
				if (fragment.isResumed()) {
					fragment.setLevelData(level, true);
				} else {
					fragment.pendingLevel = level;
				}
			}
		}
	}

	/**
	 * The rewarded video of "restart with a hint": watched through, the level starts again (the
	 * host has added the hint).
	 */
	public static final class RestartHintCallback implements AdUnit.RewardedCallback {
		public final CompareImagesFragment fragment;

		public RestartHintCallback(CompareImagesFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRewardEarned(boolean rewarded) {
		}

		@Override
		public void onAdDismissed(boolean rewarded) {
			if (rewarded && fragment.isActive()) {
				// Hides the popup before the level starts again from scratch.
				fragment.showGameOver(false, false, false, false, true, false);
				fragment.startLevel(false);
			}
		}
	}

	/**
	 * The rewarded video of the hint button: watched through, the hint it earned is used.
	 */
	public static final class HintCallback implements AdUnit.RewardedCallback {
		public final CompareImagesFragment fragment;

		public HintCallback(CompareImagesFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRewardEarned(boolean rewarded) {
		}

		@Override
		public void onAdDismissed(boolean rewarded) {
			if (rewarded && fragment.isActive()) {
				fragment.useHint(false);
			}
		}
	}

	/**
	 * The rewarded video of the skip button: watched through, the level is won (at once, or when
	 * the game resumes).
	 */
	public static final class RewardSkipCallback implements AdUnit.RewardedCallback {
		public final CompareImagesFragment fragment;

		public RewardSkipCallback(CompareImagesFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRewardEarned(boolean rewarded) {
		}

		@Override
		public void onAdDismissed(boolean rewarded) {
			if (rewarded) {
				if (fragment.isResumed()) {
					fragment.winLevel();
				} else {
					fragment.pendingWin = true;
				}
			}
		}
	}
}
