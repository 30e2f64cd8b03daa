/*
 * Runs when a reminder is due and remote config has loaded. It reads the "notification_data" JSON
 * and picks the entry for the stored count: -1 selects "d0" and any other value selects
 * remind[count]. If that entry is enabled, it shows a notification and records a first-day flag
 * when the entry was "d0". It then advances the message and title rotation kept per count in the
 * preferences as "key:value" strings and increments the count. Last, it asks
 * ReminderNotifier.scheduleNext for the following alarm, which reads that count back from
 * "daily_prefs".
 */
package daily.reminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.galnero.diff.services.RemoteConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NotificationRescheduler implements RemoteConfig.NotificationListener {
    public final SharedPreferences prefs;
    public final Context context;

    public NotificationRescheduler(SharedPreferences prefs, Context context) {
        this.prefs = prefs;
        this.context = context;
    }

    @Override
    public final void onConfigLoaded(RemoteConfig.NotificationListener listener) {
        SharedPreferences prefs = this.prefs;
        RemoteConfig rc = RemoteConfig.instance;
        rc.listeners.remove(listener);
        String info = "";
        try {
            info = rc.config.getString("notification_data");
        }
        catch (Throwable ignored) {
        }

        if (!info.trim().isEmpty()) {
            JSONObject data, notif_data;
            int count;
            Context finalContext;
            SparseArray<Integer> msgIndices, titIndices;

            try {
            data = new JSONObject(info);
            // A count of -1 means the first-day "d0" entry is pending; scheduleNext writes that
            // value. Zero and above are positions in "remind".
            count = prefs.getInt("notif_count_since_app_close", 0);

                String m_changed = prefs.getString("notif_message_index", "");
                String t_changed = prefs.getString("notif_title_index", "");

                msgIndices = new SparseArray<>();
                titIndices = new SparseArray<>();

                // Stored as "key:value" pairs separated by commas
                String[] m_split = m_changed.split(",");
                String[] t_split;
                // Example: "0:2,1:0,-1:3" becomes {0→2, 1→0, -1→3}. An empty stored string yields
                // one empty piece without a colon, which is skipped. A non-numeric piece throws
                // and ends the whole callback before anything is shown.
                for (int messageRandomizedIndex = 0; messageRandomizedIndex < m_split.length; messageRandomizedIndex++) {
                    t_split = m_split[messageRandomizedIndex].split(":");
                    if (t_split.length > 1)
                        msgIndices.put(Integer.parseInt(t_split[0]), Integer.parseInt(t_split[1]));
                }
                t_split = t_changed.split(",");
                for (int titleRandomizedIndex = 0; titleRandomizedIndex < t_split.length; titleRandomizedIndex++) {
                    m_split = t_split[titleRandomizedIndex].split(":");
                    if (m_split.length > 1)
                        titIndices.put(Integer.parseInt(m_split[0]), Integer.parseInt(m_split[1]));
                }

                if (count == -1) {
                    notif_data = data.getJSONObject("d0");
                } else {
                    JSONArray reminders = data.getJSONArray("remind");
                    // A count at or past the array length gives null. Nothing is shown, but the
                    // count is still incremented and an alarm is still requested further down. For
                    // counts inside the range, count % length equals count.
                    notif_data = count < reminders.length()
                            ? reminders.getJSONObject(Math.max(0, count % reminders.length()))
                            : null;
                }

                finalContext = context;
            } catch (Throwable e) {
                e.printStackTrace();
                // When parsing fails, the method returns here, so neither the count nor the alarm
                // is changed.
                return;
            }

            try {
                if (notif_data != null) {
                    int init, messageRandomizedIndex, number;
                    // "enabled" must be 1 for anything to be shown, "reward" becomes the hint
                    // reward, and "mess" and the optional "title" hold positions in
                    // ReminderNotifier's message table.
                    init = notif_data.getInt("enabled");
                    number = notif_data.getInt("reward");
                    JSONArray messages = notif_data.getJSONArray("mess");
                    JSONArray titles = notif_data.has("title")
                            ? notif_data.getJSONArray("title")
                            : null;
                    final int messSize = messages.length();
                    // The rotation position is the value stored for this count, wrapped by the
                    // array size. Example: stored 5 with 3 messages selects position 2, and a
                    // count with no stored value starts at 0.
                    messageRandomizedIndex = msgIndices.get(count, 0) % messSize;
                    int titleRandomizedIndex = titles == null ? 0 : titIndices.get(count, 0) % titles.length();

                    if (init == 1) {
                        if (count == -1) {
                            prefs.edit().putBoolean("has_sent_first_open", true).apply();
                        }
                        // init is reused here to hold the message table position read from "mess".
                        init = messages.getInt(messageRandomizedIndex);
                        int title_int = titles == null ? -1 : titles.getInt(titleRandomizedIndex);
                        notif_data.getInt("schedule");

                        // The count is passed as the notification index, so the "d0" entry reaches
                        // MainActivity as -1.
                        ReminderNotifier.showNotification(finalContext, init, title_int, number, count);
                    }

                    ++messageRandomizedIndex;
                    // The stored value is the next position. Example: with 3 messages, position 2
                    // stores 3, and the modulo on the next read turns that into 0.
                    msgIndices.put(count, messageRandomizedIndex > messages.length() ? 0 : messageRandomizedIndex);
                    JSONArray reminders = data.getJSONArray("remind");
                    // Pruning runs only when the map holds more keys than there are entries. It
                    // then drops -1 if "d0" no longer exists, and drops every key at or past the
                    // remind length.
                    final int totalLen = reminders.length() + (data.has("d0") ? 1 : 0);
                    if (msgIndices.size() > totalLen) {
                        if (!data.has("d0") && msgIndices.indexOfKey(-1) >= 0) {
                            msgIndices.remove(-1);
                        }
                        for (int i = msgIndices.size() - 1; i >= 0; i--) {
                            if (msgIndices.keyAt(i) < reminders.length()) continue;
                            msgIndices.removeAt(i);
                        }
                    }
                    // Writes the map back in the same "key:value,key:value" form. SparseArray
                    // keeps keys ascending, so -1 comes first.
                    StringBuilder sb = new StringBuilder();
                    for (number = 0; number < msgIndices.size(); ++number) {
                        sb.append(msgIndices.keyAt(number));
                        sb.append(":");
                        sb.append(msgIndices.valueAt(number));
                        if (number >= msgIndices.size() - 1) continue;
                        sb.append(",");
                    }
                    String saveData = sb.toString();
                    prefs.edit().putString("notif_message_index", saveData).apply();
                    if (titles != null) {
                        ++titleRandomizedIndex;
                        titIndices.put(count, titleRandomizedIndex > titles.length() ? 0 : titleRandomizedIndex);
                        if (titIndices.size() > totalLen) {
                            if (!data.has("d0") && titIndices.indexOfKey(-1) >= 0) {
                                titIndices.remove(-1);
                            }
                            for (int i = titIndices.size() - 1; i >= 0; --i) {
                                if (titIndices.keyAt(i) < reminders.length()) continue;
                                titIndices.removeAt(i);
                            }
                        }
                        sb.setLength(0);
                        for (init = 0; init < titIndices.size(); ++init) {
                            sb.append(titIndices.keyAt(init));
                            sb.append(":");
                            sb.append(titIndices.valueAt(init));
                            if (init >= titIndices.size() - 1) continue;
                            sb.append(",");
                        }
                        saveData = sb.toString();
                        prefs.edit().putString("notif_title_index", saveData).apply();
                    }
                }
                // The count advances whether or not a notification was shown, so after "d0" the
                // stored -1 becomes 0 and the first reminder is next.
                prefs.edit().putInt("notif_count_since_app_close", prefs.getInt("notif_count_since_app_close", 0) + 1).apply();
                ReminderNotifier.scheduleNext(finalContext, System.currentTimeMillis(), info, false);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
