package com.galnero.diff;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import ads.AdUnit;
import ads.AdsManager;
import app.ads.AppOpenManager;
import app.consent.ConsentManager;
import app.diff.util.BillingSkus;
import app.hints.HintCounter;
import com.galnero.diff.utils.DiffsImageView;
import com.gamma.find.diff.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import f.BillingClientImpl;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.shadows.ShadowLog;

/** Steps the coins/offers and ads tests share: a fresh process's ad state, remote values, and a player's moves in a level. */
final class OffersSteps {
    private static final Map<String, String> changedRemote = new HashMap<>();

    private OffersSteps() {
    }

    /** The ad and consent state a fresh process starts with (Robolectric keeps statics between tests). */
    static void freshProcess() {
        AdsManager.initialized = false;
        AdsManager.initializing = false;
        AdsManager.adsConfig = null;
        AdsManager.pendingActions.clear();
        AdsManager.primaryCallback = null;
        AdsManager.secondaryCallback = null;
        AdUnit u = AdUnit.instance;
        u.interstitialAd = null;
        u.rewardedAd = null;
        u.rewardedInterstitialAd = null;
        u.interstitialLoading = u.rewardedLoading = u.rewardedInterstitialLoading = false;
        u.started = false;
        u.lastShowTime = u.lastDismissTime = 0;
        u.pendingCallbacks.clear();
        AppOpenManager.isAdShowing = false;
        AppOpenManager.canShowOnStart = true;
        AppOpenManager.initialized = false;
        AppOpenManager.skipNextAd = false;
        ConsentManager c = ConsentManager.instance;
        c.consentInformation = null;
        c.consentForm = null;
        c.callbacksDelivered.set(false);
        c.pendingCallbacks.clear();
        c.loading = false;
        HintCounter.restoring = false;
        BillingSkus.skuDetailsMap.clear();
        synchronized (BillingClientImpl.ownedPurchasesForTests) {
            BillingClientImpl.ownedPurchasesForTests.clear();
        }
        ShadowLog.clear();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults); // no other test's remote values
    }

    /** Plays the remote server's part: the value the app reads for key from now on (put back by restoreRemote). */
    @SuppressWarnings("unchecked")
    static void remote(String key, String value) throws Exception {
        Field f = FirebaseRemoteConfig.class.getDeclaredField("values");
        f.setAccessible(true);
        Map<String, String> values = (Map<String, String>) f.get(FirebaseRemoteConfig.getInstance());
        if (!changedRemote.containsKey(key)) changedRemote.put(key, values.get(key));
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    static void restoreRemote() throws Exception {
        Field f = FirebaseRemoteConfig.class.getDeclaredField("values");
        f.setAccessible(true);
        Map<String, String> values = (Map<String, String>) f.get(FirebaseRemoteConfig.getInstance());
        values.putAll(changedRemote);
        changedRemote.clear();
    }

    /** What the ad stand-ins were asked to do (load, show, initialise), oldest first. */
    static List<String> adCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) calls.add(item.msg);
        return calls;
    }

    static long count(List<String> calls, String prefix) {
        return calls.stream().filter(c -> c.startsWith(prefix)).count();
    }

    /** Lets app time pass in whole seconds, quickly (the one-second tickers run each second). */
    static void advance(int seconds) {
        for (int i = 0; i < seconds; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The level tile with this number in the main list. */
    static View tile(String number) {
        RecyclerView list = (RecyclerView) Player.find("list");
        for (int i = 0; i < list.getChildCount(); i++) {
            View c = list.getChildAt(i);
            TextView t = c.findViewById(R.id.item_number);
            if (t != null && t.getText().toString().equals(number)) return c;
        }
        return null;
    }

    /** Taps the Main tab, then the level tile with this number; the level's screen. */
    static CompareImagesFragment openLevel(MainActivity a, String number) throws Exception {
        Player.click("main");
        tile(number).performClick();
        Player.settle(3000);
        return (CompareImagesFragment) a.getSupportFragmentManager().findFragmentByTag("compareimagesdd_");
    }

    /** Taps every difference, then waits for the game-over popup. */
    static void findAll(CompareImagesFragment f) throws Exception {
        for (int i = 0; i < f.diffSpots.size(); i++) {
            DiffsImageView img = f.diffImages[i % 2];
            Rect hit = new Rect();
            img.getHitRect(hit);
            RectF r = img.getDiffRect(0, i);
            Player.tap(f.imagesContainer, hit.left + r.centerX(), hit.top + r.centerY());
        }
        Player.settle(8000);
    }

    /** Taps a corner of the left picture, where no difference is. */
    static void miss(CompareImagesFragment f) throws Exception {
        Rect hit = new Rect();
        f.diffImages[0].getHitRect(hit);
        Player.tap(f.imagesContainer, hit.left + 3, hit.top + 3);
    }

    static String coins() {
        TextView t = (TextView) Player.find("toolbar_credits_title");
        return t == null ? null : t.getText().toString();
    }
}
