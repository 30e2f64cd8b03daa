/*
 * Runs once the Mobile Ads SDK reports that initialization is done. It marks AdsManager as
 * initialized, builds the config manager's per-unit handlers, writes the consent answer into Unity
 * Ads metadata, then runs and clears the actions queued by AdsManager.initialize. Entries come
 * from the manager's JSON array or, when that is null, from a string-array resource whose id is in
 * the manifest meta-data. Each entry gets an AdUnitQueue sized by its queueSize and a handler
 * chosen from its format string. The handlers are keyed by ad unit id in an unmodifiable map.
 */
package ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.unity3d.ads.metadata.MetaData;

import adsconfig.AdsConfigEntry;
import adsconfig.AdsConfigManager;
import adformats.AdFormatHandler;
import adformats.AppOpenFormatHandler;
import adformats.InterstitialFormatHandler;
import adformats.RewardedFormatHandler;
import adformats.UnknownFormatHandler;
import adqueue.AdUnitQueue;
import gdpr.GdprConsent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdsInitListener implements OnInitializationCompleteListener {

	public final Context context;

	public AdsInitListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onInitializationComplete(InitializationStatus status) {
		// Set first, so initialize calls from here on run their action at once instead of queuing
		// it.
		AdsManager.initialized = true;
		AdsConfigManager configManager = AdsManager.adsConfig;
		if(configManager!=null) {
			Context context = configManager.context;
			ArrayList<AdsConfigEntry> list = new ArrayList<>();
			JSONArray jsonArray = configManager.jsonConfig;
			if(jsonArray==null) {
				int id = 0;
				try {
					// A missing key reads as 0 from the Bundle, and an unknown package also leaves
					// id at 0.
					id = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("com.google.ads.android.adscache.adsconfig");
				} catch (PackageManager.NameNotFoundException e) {
					Log.e("[AdsCache]", "Package Name not found", e);
				}
				if(id!=0) {
					String[] adUnits = context.getResources().getStringArray(id);
					for(String entry:adUnits) {
						AdsConfigEntry temp = new AdsConfigEntry(entry);
						list.add(temp);
					}
				} else {
					// This throw skips the consent and pending-action steps below, leaving
					// pendingActions unrun and initializing true.
					throw new IllegalArgumentException("Configuration not found!");
				}
			} else {
				try {
					JSONObject temp;
					for(int i=0; i<jsonArray.length(); i++) {
						temp = jsonArray.getJSONObject(i);
						// Each JSON element needs all four keys. A missing or mistyped key ends
						// the loop, keeping the entries parsed before it.
						AdsConfigEntry entry = new AdsConfigEntry(temp.getString("adUnitId"), temp.getString("format"), temp.getInt("queueSize"), temp.getLong("loadInterval"));
						list.add(entry);
					}
				} catch (JSONException e) {
					Log.e("[AdsCache]", "Error Parsing JSON configuration", e);
				}
			}
			if(list.size()==0) {
				Log.d("[AdsCache]", "No configuration available");
			} else {
				HashMap<String, AdFormatHandler> content = new HashMap<>();
				AdFormatHandler handler;
				AdUnitQueue<Object> queue;
				for(AdsConfigEntry entry:list) {
					String key = entry.adUnitId;
					Context c = configManager.context;
					queue = new AdUnitQueue<>(entry.queueSize, key, configManager.keyChangeListener);
					long cooldown = entry.loadInterval;
					String format = entry.format;
					if(format==null) {
						Log.e("[AdsCache]", "Invalid Format type, unable to bind operations");
						// Null and unrecognized formats both get an UnknownFormatHandler, which
						// takes no cooldown. Format names match ignoring case.
						handler = new UnknownFormatHandler(c, key, queue);
					} else if(format.equalsIgnoreCase("INTERSTITIAL")) {
						handler = new InterstitialFormatHandler(c, key, queue, cooldown);
					} else if(format.equalsIgnoreCase("REWARDED")) {
						handler = new RewardedFormatHandler(c, key, queue, cooldown);
					} else if(format.equalsIgnoreCase("APP_OPEN")) {
						handler = new AppOpenFormatHandler(c, key, queue, cooldown);
					} else {
						Log.e("[AdsCache]", "Invalid Format type, unable to bind operations");
						handler = new UnknownFormatHandler(c, key, queue);
					}
					// Duplicate ad unit ids overwrite, so the last entry for an id wins.
					content.put(key, handler);
				}
				configManager.adUnitQueues = Collections.unmodifiableMap(content);
			}
		}
		// Consent flags
		MetaData metaData = new MetaData(context);
		// Both consent flags carry the player's answer to the consent dialog, each in its own
		// commit.
		Boolean consent = GdprConsent.hasConsent(context);
		metaData.set("gdpr.consent", consent);
		metaData.commit();
		metaData = new MetaData(context);
		metaData.set("privacy.consent", consent);
		metaData.commit();

		// Execute all pending actions
		for(Runnable r:AdsManager.pendingActions) {
			// initialized is already true here, so an initialize call made from inside an action
			// runs its own action directly rather than adding to this list.
			r.run();
		}
		AdsManager.pendingActions.clear();
		AdsManager.initializing = false;
	}

}
