// Stand-in for the "AdsCache" helper library (com.google.ads.android.adscache; not served here): the
// handler of a unit whose format is missing or unknown: it loads and shows nothing.
package adformats;

import android.app.Activity;
import android.content.Context;

import adqueue.AdUnitQueue;

public class UnknownFormatHandler extends AdFormatHandler {

    public UnknownFormatHandler(Context context, String adUnitId, AdUnitQueue<Object> queue) {
        super(context, adUnitId, queue, 0);
    }

    @Override
    protected void load() {
    }

    @Override
    protected void show(Object ad, Activity activity, AdCallbackAdapter callbacks) {
    }
}
