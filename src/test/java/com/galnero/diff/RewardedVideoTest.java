package com.galnero.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ads.AdUnit;
import ads.AdsManager;
import com.gamma.find.diff.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: a rewarded video asked for by the hint button reports its reward; with none loaded, "video not available". */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {

    @Before
    public void fresh() {
        OffersSteps.freshProcess();
    }

    @After
    public void restore() throws Exception {
        OffersSteps.restoreRemote();
    }

    /** A player without coins, in level 2, who has used the three hints. */
    private static CompareImagesFragment outOfHints(MainActivity a) throws Exception {
        a.settings.dailyPrefs.edit().putBoolean("first_play", false).putInt("is_set_music_on1", 0).apply();
        CompareImagesFragment f = OffersSteps.openLevel(a, "2");
        for (int i = 0; i < 3; i++) {
            Player.click("hint_button");
            Player.settle(1000);
        }
        assertEquals(0, a.rewardManager.getHintsCounter());
        return f;
    }

    /** Issue 14: one video, one hint, shown at once; the wallet stays empty, so the next hint asks for a video again. */
    @Test
    public void theHintButtonsVideoGivesOneHint() throws Exception {
        MainActivity a = Player.start(true).get();
        CompareImagesFragment f = outOfHints(a);
        f.diffImages[0].highlightTarget = null;

        Player.click("hint_button");
        Player.settle(1000);
        assertEquals(1, OffersSteps.count(OffersSteps.adCalls(), "RewardedAd show"));
        assertNotNull("the video's hint is shown", f.diffImages[0].highlightTarget);
        assertEquals(0, a.rewardManager.getHintsCounter());

        Player.click("hint_button");
        Player.settle(1000);
        assertEquals(2, OffersSteps.count(OffersSteps.adCalls(), "RewardedAd show"));
        assertEquals(0, a.rewardManager.getHintsCounter());
    }

    @Test
    public void withNoVideoLoadedTheHintSaysSo() throws Exception {
        OffersSteps.remote("ads_cache_config", ""); // the ads load one by one, without the cache's queues
        MainActivity a = Player.start(true).get();
        assertNull("no cache: each ad loads on its own", AdsManager.adsConfig);
        assertEquals(1, OffersSteps.count(OffersSteps.adCalls(), "RewardedAd load " + a.getString(R.string.key_reward)));
        outOfHints(a);
        AdUnit.instance.rewardedAd = null; // its load has not come back yet
        AdUnit.instance.rewardedLoading = true;

        Player.click("hint_button");
        assertEquals("No video is available right now. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, OffersSteps.count(OffersSteps.adCalls(), "RewardedAd show"));
        assertEquals(0, a.rewardManager.getHintsCounter());
    }
}
