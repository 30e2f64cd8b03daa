// Stand-in for the "AdsCache" helper library (com.google.ads.android.adscache; not served here): told
// when a unit's queue of ready ads changes.
package adqueue;

public interface KeyChangeListener {

    /** An ad has come into the queue of the unit with this key (its ad unit id). */
    void onKeyMatched(String key);

    /** A queue has given out its last ad. */
    void onCleared();
}
