// Stand-in for the "AdsCache" helper library (com.google.ads.android.adscache; not served here): the
// ready ads of one ad unit, oldest first, up to the configured queue size.
package adqueue;

import java.util.LinkedList;

public class AdUnitQueue<T> {
    private final int size;
    private final String key;
    private final KeyChangeListener listener;
    private final LinkedList<T> ads = new LinkedList<>();
    private final LinkedList<Long> loadTimes = new LinkedList<>();

    public AdUnitQueue(int size, String key, KeyChangeListener listener) {
        this.size = size;
        this.key = key;
        this.listener = listener;
    }

    public boolean hasRoom() {
        return ads.size() < size;
    }

    public void add(T ad) {
        ads.add(ad);
        loadTimes.add(System.currentTimeMillis());
        if (listener != null) {
            listener.onKeyMatched(key);
        }
    }

    /** Drops the ads loaded longer ago than maxAgeMillis (0: none expire); returns how many are left. */
    public int count(long maxAgeMillis) {
        while (maxAgeMillis > 0 && !ads.isEmpty() && System.currentTimeMillis() - loadTimes.getFirst() > maxAgeMillis) {
            ads.removeFirst();
            loadTimes.removeFirst();
        }
        return ads.size();
    }

    /** The oldest ad, taken out of the queue; null when there is none. */
    public T poll() {
        if (ads.isEmpty()) {
            return null;
        }
        loadTimes.removeFirst();
        T ad = ads.removeFirst();
        if (ads.isEmpty() && listener != null) {
            listener.onCleared();
        }
        return ad;
    }
}
