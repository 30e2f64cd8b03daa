/*
 * Keeps one shared set of full-screen ads (interstitial, rewarded and rewarded interstitial) and
 * loads them through the Google Mobile Ads SDK. When AdsManager.adsConfig exists, the readiness
 * checks and the interstitial and rewarded shows go through that config manager, and the direct
 * interstitial and rewarded loads return early. Otherwise each format's loaded ad is held in a
 * field. A per-format loading flag makes a new load of that format skip while one is running, and
 * each load clears the held ad first. Paid events become Bundles sent to callback, and each
 * rewarded load result drains pendingCallbacks.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import adsconfig.AdsConfigManager;

import java.util.LinkedList;

public final class AdUnit {

	//
// Fields
	//

	public static final AdUnit instance = new AdUnit();
	public String interstitialAdUnitId;
	public String rewardedAdUnitId;
	public String rewardedInterstitialAdUnitId;
	/**
	 * Seconds since the epoch, cut to int, of the last interstitial show. It is 0 until the first
	 * show, so the first interval check measures from the epoch.
	 */
	public int	lastShowTime = 0;
	/**
	 * Seconds since the epoch of the last dismiss, written by AdUnitDismissCallback and
	 * AdUnitShowCallback and read by the dismissInterval check in showInterstitial.
	 */
	public int	lastDismissTime = 0;
	public PaidEventSink callback;
	public InterstitialAd interstitialAd;
	public RewardedAd rewardedAd;
	public RewardedInterstitialAd			rewardedInterstitialAd;
	public boolean started = false;
	public boolean interstitialLoading = false;
	public boolean rewardedLoading = false;
	public boolean rewardedInterstitialLoading = false;
	/**
	 * When true, a failed isRewardedReady or isRewardedInterstitialReady check also starts a load.
	 */
	public boolean preloadEnabled = false;
	/**
	 * Reset at each showRewardedAd and then set from the reward amount, so the dismiss callbacks
	 * report only this show's reward.
	 */
	public boolean earnedReward;
	/**
	 * Drained in order and then cleared when a direct rewarded load succeeds or fails, and also by
	 * PendingCallbacksRunner. Because actions run on failure too, each one must check readiness
	 * itself.
	 */
	public final LinkedList<PendingAction> pendingCallbacks = new LinkedList<>(); // Holds a list of actions to be executed when an AdUnit Load

	//
// Listeners
	//

	/**
	 * Listener for Reward Interstitial Ad load
	 */
	public final class RewardedInterstitialLoadCallback extends RewardedInterstitialAdLoadCallback {

// Fields
		final AdUnit adUnit;

// Constructor
		RewardedInterstitialLoadCallback(AdUnit adUnit) {
			this.adUnit = adUnit;
		}

		/**
		 * Only the flag is cleared; rewardedInterstitialAd stays null as the load left it, so a
		 * later ready check or preload can retry.
		 */
		@Override
		public final void onAdFailedToLoad(@NonNull LoadAdError error) {
			AdUnit adUnit = this.adUnit;
			adUnit.rewardedInterstitialLoading = false;
		}


		@Override
		public final void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
			AdUnit adUnit = this.adUnit;
			adUnit.rewardedInterstitialAd = ad;
			// The listener gets this callback object and reaches the unit through its adUnit
			// field.
			ad.setOnPaidEventListener(new RewardedInterstitialPaidListener(this));
			adUnit.rewardedInterstitialLoading = false;
		}
	}

	//
// Rewarded
	//
	public final boolean isRewardedReady(Context context) {
		boolean ready;
		// Ready when a direct ad is held or the config manager counts at least one ad for
		// rewardedAdUnitId. With no manager and no held ad, the result is false.
		if(rewardedAd==null) {
			AdsConfigManager adsConfig = AdsManager.adsConfig;
			if(adsConfig==null||adsConfig.availableCount(rewardedAdUnitId)<=0) {
				ready = false;
			} else {
				ready = true;
			}
		} else {
			ready = true;
		}
		// loadRewardedAd returns early while a load runs or a config manager exists, so only the
		// direct path actually starts a load here.
		if(!ready&&preloadEnabled) {
			loadRewardedAd(context);
		}
		return ready;
	}

	public final boolean isRewardedInterstitialReady(Context context) {
		// Only the held ad counts; the config manager is not consulted for this format.
		boolean ready = rewardedInterstitialAd!=null;
		if(!ready&&preloadEnabled) {
			loadRewardedInterstitialAd(context);
		}
		return ready;
	}

    public final boolean showRewardedAd(final Activity activity, final RewardedCallback callback) {
		if(activity==null) {
			return false;
		}

		// Cleared before either show path, so the dismiss callback reports only a reward earned
		// during this show.
		earnedReward = false;

		AdsConfigManager adsConfig = AdsManager.adsConfig;
		if(adsConfig!=null) {
			// The request is handed over and true is returned at once. AdUnitShowCallback then
			// carries the reward, paid and dismiss events.
			adsConfig.showAd(rewardedAdUnitId, activity, new AdUnitShowCallback(activity, callback, this));
			return true;
		}

		RewardedAd ad = rewardedAd;
		if(ad!=null) {
			OnUserEarnedRewardListener listener = new OnUserEarnedRewardListener() {

				@Override
				public final void onUserEarnedReward(@NonNull RewardItem item) {
					AdUnit adUnit = AdUnit.this;
					// Any positive amount counts as earned.
					adUnit.earnedReward = item.getAmount()>0;
					callback.onRewardEarned(adUnit.earnedReward);
				}
			};
			// Set before show so dismissal reaches AdUnitDismissCallback, which starts the next
			// rewarded load.
			ad.setFullScreenContentCallback(new AdUnitDismissCallback(activity, callback, this));
			rewardedAd.show(activity, listener);
			return true;
		}

		// No ad is available by either path: a load starts unless one is running, and false
		// reports that nothing was shown.
		if(!rewardedLoading) {
			loadRewardedAd(activity);
		}
		return false;
	}

//
// Interstitial
//
	public final void preloadAds(Context activity) {
		// Each format loads only when no ad is held and none is loading. For interstitials, ads
		// counted by the config manager also count as held.
		if(interstitialAd==null&&!isInterstitialReady()) {
			if(!interstitialLoading) {
				loadInterstitialAd(activity);
			}
		}
		// Preload Rewarded Interstitial Ad
		if(rewardedInterstitialAd==null) {
			if(!rewardedInterstitialLoading) {
				loadRewardedInterstitialAd(activity);
			}
		}
		// Preload Rewarded Ad, If not already loaded or loading
		if(rewardedAd==null&&!rewardedLoading) {
			loadRewardedAd(activity);
		}
	}

	public final boolean isInterstitialReady() {
		if(interstitialAd==null) {
			AdsConfigManager adsConfig = AdsManager.adsConfig;
			return adsConfig!=null&&adsConfig.availableCount(interstitialAdUnitId)>0;
		}
		return true;
	}

	public final void showInterstitial(final Activity activity, long absoluteInterval, long dismissInterval) {
		int now = (int) (System.currentTimeMillis()/1000);
		boolean ready = isInterstitialReady();
		if(ready) {
			// Both limits are inclusive. Example: with now 1000, lastShowTime 970 and
			// absoluteInterval 30, the check gives 30 <= 30, so nothing shows. At now 1001 the
			// show goes ahead if the dismiss check also passes.
			if(now-lastShowTime<=absoluteInterval||now-lastDismissTime<=dismissInterval) {
				return;
			}
			// Recorded before the show is attempted, so a show that then fails still restarts the
			// interval.
			lastShowTime = now;
			AdsConfigManager adsConfig = AdsManager.adsConfig;
			if(adsConfig!=null) {
				adsConfig.showAd(interstitialAdUnitId, activity, new AdUnitPaidEventForwarder(this));
			} else if(isInterstitialReady()&&activity!=null) {
				try {
					interstitialAd.show(activity);
				} catch (Throwable t) {}
			}
		} else {
			loadInterstitialAd(activity.getApplicationContext());
		}
	}

	//
// Interstitial
	//
	public final void loadInterstitialAd(Context context) {
		// Direct interstitial loads run only without a config manager and not while another is
		// loading.
		if(interstitialLoading||AdsManager.adsConfig!=null) {
			return;
		}
		interstitialLoading = true;
		// Cleared up front so isInterstitialReady reports false until the new ad arrives.
		interstitialAd = null;
		try {
			InterstitialAd.load(context.getApplicationContext(),
					interstitialAdUnitId,
					new AdRequest.Builder().build(), 
					new InterstitialLoader(this, context) {

						@Override
						public final void onAdFailedToLoad(@NonNull LoadAdError error) {
							AdUnit adUnit = AdUnit.this;
							adUnit.interstitialLoading = false;
							adUnit.interstitialAd = null;
						}

						@Override
						public final void onAdLoaded(@NonNull InterstitialAd ad) {
							AdUnit adUnit = AdUnit.this;
							adUnit.interstitialLoading = false;
							adUnit.interstitialAd = ad;
							ad.setOnPaidEventListener(new PaidEventListener(this));
							adUnit.interstitialAd.setFullScreenContentCallback(new ReloadOnDismissCallback(this));
						}

					}
			);
		} catch (Throwable t) {
			// A throw from the load call resets the flag so a later call can retry.
			interstitialLoading = false;
		}
	}

	//
// Rewarded
	//

	public final void loadRewardedAd(Context activity) {
		if(activity==null||rewardedLoading) {
			return;
		}
		if(AdsManager.adsConfig!=null) {
			return;
		}
		try {
			rewardedLoading = true;
			rewardedAd = null;

			RewardedAd.load(
					activity.getApplicationContext(),
					rewardedAdUnitId,
					new AdRequest.Builder().build(),
					new RewardedAdLoadCallback() {
						@Override
						public final void onAdFailedToLoad(@NonNull LoadAdError error) {
							super.onAdFailedToLoad(error);
							AdUnit adUnit = AdUnit.this;
							adUnit.rewardedLoading = false;
							// If any there actions awaiting the Ad to load, run it
							LinkedList<PendingAction> pending = adUnit.pendingCallbacks;
							// The actions run after rewardedLoading is cleared, so an action that
							// calls showRewardedAd after a failure can start a new load.
							if(pending.size() > 0) {
								for(PendingAction p : pending) {
									p.onReady();
								}
								pending.clear();
							}
						}

						@Override
						public final void onAdLoaded(@NonNull RewardedAd ad) {
							super.onAdLoaded(ad);
							AdUnit adUnit = AdUnit.this;
							adUnit.rewardedAd = ad;
							adUnit.rewardedLoading = false;
							ad.setOnPaidEventListener(value -> {
								try {
									if(adUnit.callback!=null) {
										Bundle params = new Bundle();
										// Micros are turned into currency units, e.g. 1250000
										// micros gives 1.25; the raw micros are sent as well.
										params.putDouble("value", value.getValueMicros()/1000000D);
										params.putLong("valuemicros", value.getValueMicros());
										params.putString("currency", value.getCurrencyCode());
										params.putInt("precision", value.getPrecisionType());
										params.putString("adunitid", adUnit.rewardedAdUnitId);
										RewardedAd mAd = adUnit.rewardedAd;
										if(mAd!=null&&mAd.getResponseInfo()!=null) {
											params.putString("network", mAd.getResponseInfo().getMediationAdapterClassName());
										}
										adUnit.callback.send(params);
									}
								} catch (Throwable t) {}
							});
							// If any there actions awaiting the Ad to load, run it
							LinkedList<PendingAction> pending = adUnit.pendingCallbacks;
							// The actions run after rewardedAd is set, so a show started from
							// onReady uses the new ad.
							if(pending.size() > 0) {
								for(PendingAction p : pending) {
									p.onReady();
								}
								pending.clear();
							}
						}
					}
			);
		} catch (Throwable t) {
			rewardedLoading = false;
		}
	}

	public final void loadRewardedInterstitialAd(Context context) {
		if(context==null||rewardedInterstitialLoading) {
			return;
		}
		try {
			rewardedInterstitialAd = null;
			rewardedInterstitialLoading = true;
			// This load does not check the config manager, and it passes the context as given
			// rather than its application context.
			RewardedInterstitialAd.load(context, rewardedInterstitialAdUnitId, new AdRequest.Builder().build(), new RewardedInterstitialLoadCallback(this));
		} catch (Throwable t) {
			rewardedInterstitialLoading = false;
		}
	}

	/**
	 * onRewardEarned fires during the show with whether the amount was positive. onAdDismissed
	 * passes the same flag at dismissal, false if no reward arrived.
	 */
	public interface RewardedCallback {

		void onRewardEarned(boolean earned);

		void onAdDismissed(boolean earned);
	}

	/**
	 * Interstitial load callback; its paid and dismiss listeners reach the unit and the context through it.
	 */
	public static class InterstitialLoader extends InterstitialAdLoadCallback {

		public final AdUnit adUnit;
		public final Context context;

		InterstitialLoader(AdUnit adUnit, Context context) {
			this.adUnit = adUnit;
			this.context = context;
		}
	}

	/**
	 * onReady takes no argument, so an action learns whether the load succeeded only by checking
	 * the unit.
	 */
	public interface PendingAction {

		void onReady();
	}

}
