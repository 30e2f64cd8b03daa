package com.galnero.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import ads.AdUnit;
import ads.AdsManager;
import com.gamma.find.diff.R;
import com.google.android.gms.ads.AdView;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Issue 9: the ads start only once the consent dialog is answered; the banner then loads into ad_container. */
@RunWith(RobolectricTestRunner.class)
public class AdsConsentTest {

    @Before
    public void fresh() {
        OffersSteps.freshProcess();
    }

    @After
    public void restore() throws Exception {
        OffersSteps.restoreRemote();
    }

    @Test
    public void adsInitialiseOnlyAfterTheConsentDialogIsAnswered() throws Exception {
        MainActivity a = Player.start(false).get();
        assertNotNull("the consent dialog is up", Player.find("gdpr_agree"));
        assertFalse(AdsManager.initialized);
        // the app-open manager's consent request loads an app-open ad; nothing else is initialised, loaded or shown
        assertEquals(OffersSteps.adCalls().toString(), 1, OffersSteps.count(OffersSteps.adCalls(), "AppOpenAd load"));
        assertEquals(1, OffersSteps.adCalls().size());
        ShadowLog.clear();

        Player.click("gdpr_agree");

        List<String> calls = OffersSteps.adCalls();
        assertTrue(calls.toString(), calls.get(0).startsWith("MobileAds initialize"));
        assertTrue(AdsManager.initialized);
        // the ads-cache configuration from the remote values: its queues hold a rewarded and an interstitial ad
        assertTrue(AdUnit.instance.isRewardedReady(a) && AdUnit.instance.isInterstitialReady());
        assertEquals(1, OffersSteps.count(calls, "AdView load " + a.getString(R.string.key_banner)));
        ViewGroup container = (ViewGroup) Player.find("ad_container");
        assertNotNull("the banner's container shows on the level picker", container);
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
    }
}
