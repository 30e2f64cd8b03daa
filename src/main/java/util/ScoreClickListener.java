package util;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.galnero.diff.MainActivity;
import com.galnero.diff.SettingsFragment;
import com.gamma.find.diff.R;
import daily.reminder.AnalyticsLogger;

/**
 * Settings entry for the daily score: flips "has_score" in "daily_prefs" (on when never stored),
 * swaps the icon and redraws the level grid with or without stars.
 */
public final class ScoreClickListener implements View.OnClickListener {
    public final SettingsFragment owner;
    public final SharedPreferences prefs;
    public final ImageView icon;

    public ScoreClickListener(SettingsFragment settingsFragment, SharedPreferences sharedPreferences, ImageView imageView) {
        this.owner = settingsFragment;
        this.prefs = sharedPreferences;
        this.icon = imageView;
    }

    @Override
    public final void onClick(View view) {
        owner.refreshHost();
        boolean scoreOn = !prefs.getBoolean("has_score", true);
        prefs.edit().putBoolean("has_score", scoreOn).apply();
        icon.setImageResource(scoreOn ? R.drawable.button_score_on : R.drawable.button_score_off);
        ((MainActivity) owner.getActivity()).refreshImageAds(false);
        AnalyticsLogger.instance.logSimpleEvent(scoreOn ? "settings_score_on" : "settings_score_off");
    }
}
