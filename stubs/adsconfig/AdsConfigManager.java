// Stand-in for the "AdsCache" helper library (com.google.ads.android.adscache; not served here): the
// configured ad units, each with a handler that keeps its queue of ready ads (the handlers are set up
// by the caller once Mobile Ads is initialised).
package adsconfig;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import org.json.JSONArray;

import adformats.AdCallbackAdapter;
import adformats.AdFormatHandler;
import adqueue.KeyChangeListener;

public class AdsConfigManager {
    public final Context context;
    public final JSONArray jsonConfig;
    public final KeyChangeListener keyChangeListener;
    public Map<String, AdFormatHandler> adUnitQueues;

    public AdsConfigManager(Context context, JSONArray jsonConfig, KeyChangeListener keyChangeListener) {
        this.context = context;
        this.jsonConfig = jsonConfig;
        this.keyChangeListener = keyChangeListener;
    }

    public AdsConfigManager(Context context, KeyChangeListener keyChangeListener) {
        this(context, null, keyChangeListener);
    }

    /** The ready ads of a unit; 0 for a unit not configured, or before the handlers are set up. */
    public int availableCount(String adUnitId) {
        AdFormatHandler handler = adUnitQueues == null ? null : adUnitQueues.get(adUnitId);
        return handler == null ? 0 : handler.availableCount();
    }

    /** Shows the unit's oldest ready ad, if it has one; callbacks hear of it. */
    public void showAd(String adUnitId, Activity activity, AdCallbackAdapter callbacks) {
        AdFormatHandler handler = adUnitQueues == null ? null : adUnitQueues.get(adUnitId);
        if (handler != null) {
            handler.show(activity, callbacks);
        }
    }
}
