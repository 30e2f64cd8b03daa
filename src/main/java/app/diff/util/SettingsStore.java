/*
 * Typed accessors over two SharedPreferences stores. The activity's private preferences hold
 * sound, music and vibration. The daily_prefs file holds coins, purchases, timed gift and offer
 * periods, ratings and the calendar start day. Timed entries store a wall-clock start and an
 * elapsedRealtime start side by side. Every write goes through apply(), which updates memory at
 * once and writes to disk in the background.
 */
package app.diff.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import text.StringUtils;
import data.LevelColumns;
import com.galnero.diff.services.RemoteConfig;

import java.util.Calendar;
import java.util.Date;

public final class SettingsStore {
    /**
     * File chosen by getPreferences from the activity's class; it holds has_sound, has_music and
     * has_vibrate.
     */
    public final SharedPreferences activityPrefs;
    public final SharedPreferences dailyPrefs;

    public SettingsStore(Activity activity) {
        this.activityPrefs = activity.getPreferences(Context.MODE_PRIVATE);
        this.dailyPrefs = activity.getApplicationContext().getSharedPreferences("daily_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Writes only when isSoundOn() differs from z; z2 picks the music key instead of the sound
     * key. Because isSoundOn ORs both keys, if sound_set_on is already true, a call with z true
     * for music writes nothing.
     */
    public void setSoundOrMusicOn(boolean z, boolean z2) {
        if (isSoundOn() != z) {
            this.dailyPrefs.edit().putBoolean(z2 ? "musik_set_on" : "sound_set_on", z).apply();
        }
    }

    public boolean isSoundOn() {
        SharedPreferences sharedPreferences = this.dailyPrefs;
        return sharedPreferences.getBoolean("sound_set_on", false) || sharedPreferences.getBoolean("musik_set_on", false);
    }

    /**
     * Uses the same compare-before-write rule, but against isMusicOffSetting, which is also true
     * whenever isSoundOn() is.
     */
    public void setSoundOrMusicOff(boolean z, boolean z2) {
        if (isMusicOffSetting() != z) {
            this.dailyPrefs.edit().putBoolean(z2 ? "musik_set_off" : "sound_set_off", z).apply();
        }
    }

    public boolean isMusicOffSetting() {
        SharedPreferences sharedPreferences = this.dailyPrefs;
        return sharedPreferences.getBoolean("sound_set_off", false) || sharedPreferences.getBoolean("musik_set_off", false) || isSoundOn();
    }

    public boolean hasRated() {
        return this.dailyPrefs.getBoolean("has_rated", false);
    }

    public boolean hasScore() {
        // The stored flag defaults to true, but scores stay off while the stars are off.
        return this.dailyPrefs.getBoolean("has_score", true) && LevelColumns.starsEnabled;
    }

    /**
     * The has_music default comes from the remote flag has_music_on_open and stays true if that
     * lookup throws. A stored has_music value always takes precedence over it.
     */
    public boolean hasMusic() {
        RemoteConfig remoteConfig = RemoteConfig.instance;
        boolean z = true;
        try {
            z = remoteConfig.config.getBoolean("has_music_on_open");
        } catch (Throwable unused) {
        }
        return this.activityPrefs.getBoolean("has_music", z);
    }

    public boolean hasHintsAds() {
        return this.dailyPrefs.getBoolean("has_hints_ads", false);
    }

    public boolean hasSound() {
        return this.activityPrefs.getBoolean("has_sound", true);
    }

    /**
     * The key is last_played_position plus str, plus StringUtils.concat("_", i) when i is
     * non-zero. For example, str "a" with i 0 reads last_played_positiona. A missing key gives 0.
     */
    public int getLastPlayedPosition(int i, String str) {
        StringBuilder sb = new StringBuilder("last_played_position");
        sb.append(str);
        sb.append(i == 0 ? "" : StringUtils.concat("_", i));
        String sb2 = sb.toString();
        SharedPreferences sharedPreferences = this.dailyPrefs;
        return sharedPreferences.getInt(sb2, 0);
    }

    /**
     * Starts a new period, storing i, both start clocks and period i2, unless i is positive and a
     * period is already running with a positive length, elapsed time and multiplier. In that case
     * i2 is only added to the stored period. For example, a running period of 30 with i 2 and i2
     * 10 becomes 40, and the multiplier stays unchanged. An i of -1 zeroes both clocks and the
     * period.
     */
    public void updateGiftHintMultiplier(int i, int i2) {
        if (i <= 0 || this.dailyPrefs.getInt("gift_hint_multiplier_period_fjkfset324gadg", 0) <= 0 || getGiftHintMultiplierElapsed() <= 0 || getGiftHintMultiplier() <= 0) {
            this.dailyPrefs.edit().putInt("gift_hint_multiplier54353gsd", i).putLong("gift_hint_multiplierfasdfasdfset54asdf", i == -1 ? 0 : System.currentTimeMillis()).putLong("gift_hint_multiplierfasdfasdfset324gsdf", i != -1 ? SystemClock.elapsedRealtime() : 0).putInt("gift_hint_multiplier_period_fjkfset324gadg", i == -1 ? 0 : i2).apply();
            return;
        }
        this.dailyPrefs.edit().putInt("gift_hint_multiplier_period_fjkfset324gadg", this.dailyPrefs.getInt("gift_hint_multiplier_period_fjkfset324gadg", 0) + (i == -1 ? 0 : i2)).apply();
    }

    public int getGiftHintMultiplier() {
        return this.dailyPrefs.getInt("gift_hint_multiplier54353gsd", -1);
    }

    /**
     * Returns the larger of the wall-clock and elapsedRealtime differences from the stored starts.
     * With no start stored, both defaults are now, so the result is about 0. A start of 0, as
     * written for i -1, yields roughly the current clock value.
     */
    public long getGiftHintMultiplierElapsed() {
        return Math.max(System.currentTimeMillis() - this.dailyPrefs.getLong("gift_hint_multiplierfasdfasdfset54asdf", System.currentTimeMillis()), SystemClock.elapsedRealtime() - this.dailyPrefs.getLong("gift_hint_multiplierfasdfasdfset324gsdf", SystemClock.elapsedRealtime()));
    }

    /**
     * Applies the same start-or-extend rule as updateGiftHintMultiplier to the extra-hints count,
     * its two clocks and its period.
     */
    public void updateGiftExtra(int i, int i2) {
        if (i <= 0 || this.dailyPrefs.getInt("gift_extra_hintssdfset345sadgghg", 0) <= 0 || getGiftExtraElapsed() <= 0 || getGiftExtraHints() <= 0) {
            this.dailyPrefs.edit().putInt("gift_extra_hintssdfsdf5234", i).putLong("gift_extra_hintssdfset4124asdf", i == -1 ? 0 : System.currentTimeMillis()).putLong("gift_extra_hintssdfset2342ga", i != -1 ? SystemClock.elapsedRealtime() : 0).putInt("gift_extra_hintssdfset345sadgghg", i == -1 ? 0 : i2).apply();
            return;
        }
        this.dailyPrefs.edit().putInt("gift_extra_hintssdfset345sadgghg", this.dailyPrefs.getInt("gift_extra_hintssdfset345sadgghg", 0) + (i == -1 ? 0 : i2)).apply();
    }

    public int getGiftExtraHints() {
        return this.dailyPrefs.getInt("gift_extra_hintssdfsdf5234", -1);
    }

    public long getGiftExtraElapsed() {
        return Math.max(System.currentTimeMillis() - this.dailyPrefs.getLong("gift_extra_hintssdfset4124asdf", System.currentTimeMillis()), SystemClock.elapsedRealtime() - this.dailyPrefs.getLong("gift_extra_hintssdfset2342ga", SystemClock.elapsedRealtime()));
    }

    public int getHintsIabOpts() {
        return this.dailyPrefs.getInt("hints_iab_opts_gsdasaagd", -1);
    }

    /**
     * Uses the same larger-of-two-clocks rule, measured from the start saved by saveNoAdsState.
     */
    public long getNoAdsElapsed() {
        return Math.max(System.currentTimeMillis() - this.dailyPrefs.getLong("no_ads_opts2afasdddd", System.currentTimeMillis()), SystemClock.elapsedRealtime() - this.dailyPrefs.getLong("no_ads_optssdfgzxb", SystemClock.elapsedRealtime()));
    }

    public long getHintsIabElapsed() {
        return Math.max(System.currentTimeMillis() - this.dailyPrefs.getLong("hints_iab_opts2afasdddd", System.currentTimeMillis()), SystemClock.elapsedRealtime() - this.dailyPrefs.getLong("hints_iab_optssdfgzxb", SystemClock.elapsedRealtime()));
    }

    public int getNoAdsOpts() {
        return this.dailyPrefs.getInt("no_ads_opts_gsdasaagd", -1);
    }

    /**
     * The caller supplies both starts, j for wall-clock and j2 for elapsedRealtime. The period i2
     * is kept unless i is -1, in which case it is stored as 0.
     */
    public void saveHintsIab(int i, int i2, int i3, long j, long j2) {
        this.dailyPrefs.edit().putInt("hints_iab_opts_gsdasaagd", i).putLong("hints_iab_opts2afasdddd", j).putLong("hints_iab_optssdfgzxb", j2).putInt("hints_iab_opts015da234", i3).putInt("hints_iab_opt_period_324", i == -1 ? 0 : i2).apply();
    }

    public void setPaidHintsOption(boolean z) {
        this.dailyPrefs.edit().putBoolean("hints_iab_opt_paid_324", z).apply();
    }

    /**
     * Same layout as saveHintsIab; any negative i also resets no_seen_interstitials to 0.
     */
    public void saveNoAdsState(int i, int i2, int i3, long j, long j2) {
        SharedPreferences.Editor edit = this.dailyPrefs.edit();
        edit.putInt("no_ads_opts_gsdasaagd", i).putLong("no_ads_opts2afasdddd", j).putLong("no_ads_optssdfgzxb", j2).putInt("no_ads_opt_period_324", i == -1 ? 0 : i2).putInt("no_ads_opts015da234", i3);
        if (i < 0) {
            edit.putInt("no_seen_interstitials", 0);
        }
        edit.apply();
    }

    /**
     * Restarts both hints offer clocks at now and leaves its option and period untouched.
     */
    public void saveHintsTimestamps() {
        this.dailyPrefs.edit().putLong("hints_iab_opts2afasdddd", System.currentTimeMillis()).putLong("hints_iab_optssdfgzxb", SystemClock.elapsedRealtime()).apply();
    }

    /**
     * Adds i to the balance stored under is_set_music_on1, starting from getStartCoins when none
     * is stored; a negative i subtracts.
     */
    public void addCoins(int i) {
        SharedPreferences sharedPreferences = this.dailyPrefs;
        sharedPreferences.edit().putInt("is_set_music_on1", sharedPreferences.getInt("is_set_music_on1", getStartCoins()) + i).apply();
    }

    /**
     * Returns the stored balance. If none is stored, it returns the remote start_coins value cast
     * to int, or 10 if that lookup throws.
     */
    public int getStartCoins() {
        SharedPreferences sharedPreferences = this.dailyPrefs;
        RemoteConfig remoteConfig = RemoteConfig.instance;
        long j = 10;
        try {
            j = remoteConfig.config.getLong("start_coins");
        } catch (Throwable unused) {
        }
        return sharedPreferences.getInt("is_set_music_on1", (int) j);
    }

    /**
     * day_start is stored in seconds, hence the multiplication by 1000; the result is midnight of
     * that day in the current zone.
     */
    public Calendar getDayStartCalendar() {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(getDayStartMillis() * 1000);
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        return instance;
    }

    /**
     * The value is in epoch seconds. If it is missing or -1 or less, it is set to midnight on the
     * first day of the current month, its zone offset is stored, and the value is read back.
     */
    public long getDayStartMillis() {
        long j = this.dailyPrefs.getLong("day_start", -1);
        if (j <= -1) {
            Calendar instance = Calendar.getInstance();
            instance.set(Calendar.DAY_OF_MONTH, 1);
            instance.set(Calendar.HOUR_OF_DAY, 0);
            instance.set(Calendar.MINUTE, 0);
            instance.set(Calendar.SECOND, 0);
            instance.set(Calendar.MILLISECOND, 0);
            this.dailyPrefs.edit().putLong("day_start", instance.getTimeInMillis() / 1000).apply();
            storeDayStartTimezone(instance);
            j = this.dailyPrefs.getLong("day_start", -1);
        }
        return j;
    }

    /**
     * Stores the zone's offset at that instant in whole seconds; for example, UTC+2 gives 7200.
     */
    public void storeDayStartTimezone(Calendar calendar) {
        this.dailyPrefs.edit().putInt("day_start_tz", (int) (((float) calendar.getTimeZone().getOffset(calendar.getTimeInMillis())) / 1000.0f)).apply();
    }

    /**
     * Both times are in epoch seconds. For example, 36 hours after a midnight start in an
     * unchanged zone gives floor(129600 / 86400) = 1.
     */
    public long getDaysSinceDayStart() {
        Calendar instance = Calendar.getInstance();
        Calendar dayStartCalendar = getDayStartCalendar();
        Date time = instance.getTime();
        Date time2 = dayStartCalendar.getTime();
        float offset = ((float) instance.getTimeZone().getOffset(instance.getTimeInMillis())) / 1000.0f;
        int i = this.dailyPrefs.getInt("day_start_tz", Integer.MAX_VALUE);
        // Integer.MAX_VALUE means no offset has been stored, so one is taken from the start
        // calendar before use.
        if (i == Integer.MAX_VALUE) {
            storeDayStartTimezone(getDayStartCalendar());
            i = this.dailyPrefs.getInt("day_start_tz", Integer.MAX_VALUE);
        }
        // whole days since the stored start, corrected by the change of the time zone offset since then
        return (long) Math.floor(((((double) (time.getTime() / 1000)) - ((double) (time2.getTime() / 1000))) + ((double) ((int) (offset - ((float) i))))) / 86400.0d);
    }

    /**
     * Either of the two product flags counts as a purchase, and the same holds for subscriptions
     * below.
     */
    public boolean isNoAdsPurchased() {
        return this.dailyPrefs.getBoolean("no_ads_purchased", false) || this.dailyPrefs.getBoolean("no_ads_purchased_2", false);
    }

    /** The second flag tells which of the two no-ads products the purchase is. */
    public void setNoAdsPurchased(boolean purchased, boolean secondSku) {
        this.dailyPrefs.edit().putBoolean(secondSku ? "no_ads_purchased_2" : "no_ads_purchased", purchased).apply();
    }

    public boolean isNoAdsSubscribed() {
        return this.dailyPrefs.getBoolean("no_ads_subscribed", false) || this.dailyPrefs.getBoolean("no_ads_subscribed_2", false);
    }

    public void setNoAdsSubscribed(boolean subscribed, boolean secondSku) {
        this.dailyPrefs.edit().putBoolean(secondSku ? "no_ads_subscribed_2" : "no_ads_subscribed", subscribed).apply();
    }

    /**
     * Returns -1 until savePurchaseTime stores the current wall-clock time.
     */
    public long getPurchaseTime() {
        return this.dailyPrefs.getLong("purchase_time", -1);
    }

    public void savePurchaseTime() {
        this.dailyPrefs.edit().putLong("purchase_time", System.currentTimeMillis()).apply();
    }

    public boolean isVibrationEnabled() {
        return this.activityPrefs.getBoolean("has_vibrate", true);
    }

    public boolean isFirstPlay() {
        return this.dailyPrefs.getBoolean("first_play", true);
    }

    public int getHintsSpent() {
        return this.dailyPrefs.getInt("hints_spent", 0);
    }

    public void setPromoShown(boolean shown) {
        this.dailyPrefs.edit().putBoolean("promo_shown", shown).apply();
    }

    /**
     * Returns the later of the hints and no-ads wall-clock starts, or 0 when neither is stored.
     */
    public long getPromoStartTime() {
        return Math.max(this.dailyPrefs.getLong("hints_iab_opts2afasdddd", 0), this.dailyPrefs.getLong("no_ads_opts2afasdddd", 0));
    }

    public int getPostponedRateCount() {
        return this.dailyPrefs.getInt("has_postponed_rated", 0);
    }
}
