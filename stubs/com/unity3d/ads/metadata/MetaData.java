// Stand-in for Unity Ads' MetaData (the Unity Ads SDK is not served here): values set and committed
// go into the one store the SDK would read them from; no Unity SDK is here to read them.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;

public class MetaData {
    static final HashMap<String, Object> committed = new HashMap<>();
    private final HashMap<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public void commit() {
        committed.putAll(values);
    }
}
