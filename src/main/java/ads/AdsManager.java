/*
 * Holds the process-wide ads state and starts Mobile Ads SDK initialization only once. initialize
 * queues its action until AdsInitListener runs the queue. Calls made while initialization is in
 * flight only queue, and calls made after it finishes run their action at once.
 */
package ads;

import android.content.Context;

import app.ads.AppOpenReadyRunnable;

import com.google.android.gms.ads.MobileAds;

import adsconfig.AdsConfigManager;

import java.util.ArrayList;

import org.json.JSONArray;

public final class AdsManager {

// Fields
	public static boolean initialized;

	public static final ArrayList<Runnable> pendingActions = new ArrayList<>();

	public static PendingCallbacksRunner primaryCallback;
	public static AppOpenReadyRunnable secondaryCallback;
	public static AdsConfigManager adsConfig;
	public static boolean initializing = false;

// App configuration
	public static void initialize(Context context, String content, String rewardedKey, String appOpenKey, boolean updateKeys, Runnable onReady) {
		if(!initialized) {
			pendingActions.add(onReady); // save the action to be executed when ads are initialized
			if(!initializing) {
				initializing = true;
				if(updateKeys) {
					// Blank, unparseable or zero-length JSON falls back to the manager constructor
					// that takes no JSON. Without updateKeys, adsConfig is left as it was.
					boolean invalid = content.trim().isEmpty();
					if(!invalid) {
						try {
							JSONArray jsonArray = new JSONArray(content);
							invalid = jsonArray.length()<=0;
							if(!invalid) {
								adsConfig = new AdsConfigManager(context, jsonArray, new ConfigReadyListener(rewardedKey, appOpenKey));
							}
						} catch (Throwable e) {
							invalid = true;
						}
					}
					if(invalid) {
						adsConfig = new AdsConfigManager(context, new ConfigReadyListener(rewardedKey, appOpenKey));
					}
				}
				MobileAds.initialize(context, new AdsInitListener(context));
			}

		} else {
			onReady.run();
		}
	}

}
