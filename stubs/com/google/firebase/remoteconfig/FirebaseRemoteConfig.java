// Stand-in for Firebase Remote Config (not served here): there is no remote, so a fetch completes
// at once and the values are the in-app defaults (an XML defaults map, as the real setDefaultsAsync reads).
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final HashMap<String, String> values = new HashMap<>();

    /**
     * Unlike Firebase, whose getInstance() throws when no default FirebaseApp is initialized, this
     * stub needs none here; only setDefaultsAsync reads FirebaseApp.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Reads a defaults map: entry elements, each with a key and a value. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        // The defaults are parsed at once on the calling thread, and the task returned is already
        // complete; Firebase loads them in the background.
        try (XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = "";
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key, value);
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    /** No remote here: completes with false (nothing new was activated). */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        String value = getString(key).trim();
        if (value.matches("(?i)1|true|t|yes|y|on")) {
            return true;
        }
        if (value.isEmpty() || value.matches("(?i)0|false|f|no|n|off")) {
            return false;
        }
        throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a boolean.");
    }

    public long getLong(String key) {
        String value = getString(key).trim();
        return value.isEmpty() ? 0L : Long.parseLong(value);
    }

    public double getDouble(String key) {
        String value = getString(key).trim();
        return value.isEmpty() ? 0D : Double.parseDouble(value);
    }
}
