// Stand-in for the "AdsCache" helper library (com.google.ads.android.adscache; not served here): one
// configured ad unit: {adUnitId, format, queueSize, loadInterval}. The text form (an item of the
// string-array named by the manifest meta-data) is that same JSON object as a string.
package adsconfig;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsConfigEntry {
    public final String adUnitId;
    public final String format;
    public final int queueSize;
    public final long loadInterval;

    public AdsConfigEntry(String adUnitId, String format, int queueSize, long loadInterval) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.queueSize = queueSize;
        this.loadInterval = loadInterval;
    }

    public AdsConfigEntry(String entry) {
        JSONObject object;
        try {
            object = new JSONObject(entry);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid ad unit entry: " + entry, e);
        }
        adUnitId = object.optString("adUnitId");
        format = object.optString("format", null);
        queueSize = object.optInt("queueSize", 1);
        loadInterval = object.optLong("loadInterval");
    }
}
