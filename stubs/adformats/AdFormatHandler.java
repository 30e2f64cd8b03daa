// Stand-in for the "AdsCache" helper library (com.google.ads.android.adscache; not served here): keeps
// one ad unit's queue filled with ads of its format, loaded one at a time through Mobile Ads, and shows
// the oldest one. An ad older than the unit's loadInterval (seconds) is dropped and replaced.
package adformats;

import android.app.Activity;
import android.content.Context;

import adqueue.AdUnitQueue;

public abstract class AdFormatHandler {
    protected final Context context;
    protected final String adUnitId;
    protected final AdUnitQueue<Object> queue;
    protected final long loadInterval;
    private boolean loading;

    protected AdFormatHandler(Context context, String adUnitId, AdUnitQueue<Object> queue, long loadInterval) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.queue = queue;
        this.loadInterval = loadInterval;
        fill();
    }

    /** Requests one ad of this format; the result goes to loaded(ad) or failed(). */
    protected abstract void load();

    /** Shows one ad of this format, reporting to callbacks. */
    protected abstract void show(Object ad, Activity activity, AdCallbackAdapter callbacks);

    protected final void loaded(Object ad) {
        loading = false;
        queue.add(ad);
        fill();
    }

    protected final void failed() {
        loading = false;
    }

    private void fill() {
        if (!loading && queue.hasRoom()) {
            loading = true;
            load();
        }
    }

    public int availableCount() {
        int count = queue.count(loadInterval * 1000);
        fill();
        return count;
    }

    public void show(Activity activity, AdCallbackAdapter callbacks) {
        Object ad = queue.poll();
        if (ad != null) {
            show(ad, activity, callbacks);
        }
        fill();
    }
}
