/*
 * Exercises the settings screen opened with settings_button. Each test clicks an entry found by
 * its label and checks the effect on sound, music, vibration, the tutorial, level downloads,
 * consent or the score stars. entry searches three entry groups for a label, and clickEntry clicks
 * the match and lets the looper settle. restart destroys the activity and starts a new one, so a
 * setting must survive in storage to show its effect. openLevel1 and tapMiss then produce a miss
 * in level 1, with the SoundPool and Vibrator shadows recording what was played or felt.
 */
package com.galnero.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.consent.ConsentManager;
import com.gamma.find.diff.R;
import com.google.android.ump.ConsentInformation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/** The settings screen (levels screen → settings button): its switches and entries. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Test
    public void soundOffSilencesClicksAndMissesAlsoAfterARestart() throws Exception {
        ActivityController<MainActivity> c = Player.start(true);
        Player.click("settings_button");
        // The shadow is taken before the entry is clicked so that the click sound of the entry
        // itself is recorded.
        ShadowSoundPool sounds = sounds(c.get());
        clickEntry(R.string.settings_sound);
        assertTrue("the click on the entry still sounds", sounds.wasResourcePlayed(R.raw.click));

        // Emptying the record means the next check sees only the back_button click, which plays no
        // sound once sound is off.
        sounds.clearPlayed();
        Player.click("back_button");
        assertFalse(sounds.wasResourcePlayed(R.raw.click));

        c = restart(c);
        openLevel1();
        tapMiss(c.get());
        // The shadow of the new activity's Vibrator shows the miss still vibrates; only the sound
        // is off.
        assertTrue("the miss is felt", shadowOf(c.get().getApplicationContext().getSystemService(Vibrator.class)).getMilliseconds() > 0);
        // sounds is read from the new activity's pool, because the old one belongs to the
        // destroyed activity.
        assertFalse("but not heard", sounds(c.get()).wasResourcePlayed(R.raw.miss));
    }

    @Test
    public void musicOffStopsTheMusicAlsoAfterARestart() throws Exception {
        // Robolectric's MediaPlayer plays a source only when told what it is: every source is a one-minute track
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ActivityController<MainActivity> c = Player.start(true);
        // The media-info provider set above is what lets the player count as playing here.
        assertTrue("the music plays from the start", c.get().soundManager.music.player.isPlaying());

        Player.click("settings_button");
        clickEntry(R.string.settings_music);
        assertFalse(c.get().soundManager.music.player.isPlaying());

        // After the restart the music stays off; a second click on the same entry turns it back
        // on.
        c = restart(c);
        assertFalse(c.get().soundManager.music.player.isPlaying());
        Player.click("settings_button");
        clickEntry(R.string.settings_music);
        assertTrue(c.get().soundManager.music.player.isPlaying());
    }

    @Test
    public void vibrationOffKeepsAMissStillAlsoAfterARestart() throws Exception {
        ActivityController<MainActivity> c = Player.start(true);
        Player.click("settings_button");
        // Only vibration is switched off, so the miss below must still play R.raw.miss while the
        // vibrator records 0 ms.
        clickEntry(R.string.settings_vibration);

        c = restart(c);
        openLevel1();
        tapMiss(c.get());
        assertTrue("the miss is heard", sounds(c.get()).wasResourcePlayed(R.raw.miss));
        assertEquals("but not felt", 0, shadowOf(c.get().getApplicationContext().getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void tutorialEntryStartsTheFirstMainLevelWithItsTutorial() throws Exception {
        MainActivity a = Player.start(true).get();
        Player.click("settings_button");
        clickEntry(R.string.settings_tutorial);
        // Waits 2000 ms for the settings to close and the level with its tutorial to open.
        Player.settle(2000);

        // No fragment under the tag "com.galnero.diff.d" means the settings screen is gone.
        assertNull("the settings are closed", a.getSupportFragmentManager().findFragmentByTag("com.galnero.diff.d"));
        assertTrue(Player.texts().contains("current_level_tag: Level 1"));
        CompareImagesFragment game = (CompareImagesFragment) a.getSupportFragmentManager().findFragmentByTag("compareimagesdd_");
        assertEquals(1, game.level.chapter);
        // The level is chapter 1's first level, and its tutorial controller reports the tutorial
        // as running.
        assertTrue(game.tutorialController.isInProgress());
    }

    @Test
    public void downloadAllEntryAsksToDownloadTheLevels() throws Exception {
        MainActivity a = Player.start(true).get();
        Player.click("settings_button");
        // offered: the bundled levels reach within 50 of the last one the server has
        assertTrue(entry(R.string.settings_download_levels).isEnabled());
        clickEntry(R.string.settings_download_levels);

        TextView question = (TextView) Player.find("download_dialog_message");
        assertEquals(a.getString(R.string.download_dialog_question), question.getText().toString());
    }

    @Test
    public void privacyEntryShowsTheConsentFormWhileConsentIsRequired() throws Exception {
        // This class has no @Before, so the fresh process is set up here, where the consent status
        // matters.
        OffersSteps.freshProcess();
        MainActivity a = Player.start(true).get();
        Player.click("settings_button");
        // entry returns null because, with consent obtained at start, the privacy entry is not
        // among the shown entries.
        assertNull("consent was given at the start: no entry", entry(R.string.privacy_policy_2));
        Player.click("back_button");

        // the consent SDK asks for consent again (as when the earlier answer has lapsed)
        a.getSharedPreferences("ump_stand_in", 0).edit().putInt("status", ConsentInformation.ConsentStatus.REQUIRED).commit();
        Player.click("settings_button");
        clickEntry(R.string.privacy_policy_2);

        assertEquals("the form was shown and answered", ConsentInformation.ConsentStatus.OBTAINED,
                ConsentManager.instance.consentInformation.getConsentStatus());
        // Another entry still being found shows the list was rebuilt, not emptied, when the
        // privacy entry disappeared.
        assertNull("the entry is rebuilt: no longer needed", entry(R.string.privacy_policy_2));
        assertNotNull(entry(R.string.settings_tutorial));

        // issue 29 (10): the entry tapped and the settings left before the form is answered
        a.getSharedPreferences("ump_stand_in", 0).edit().putInt("status", ConsentInformation.ConsentStatus.REQUIRED).commit();
        Player.click("back_button");
        Player.click("settings_button");
        entry(R.string.privacy_policy_2).performClick();
        // The entry is clicked directly, without clickEntry's settle, so the settings are left
        // before the form's answer is processed; consent must still end up obtained.
        Player.click("back_button");
        assertNull(a.getSupportFragmentManager().findFragmentByTag("com.galnero.diff.d"));
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, ConsentManager.instance.consentInformation.getConsentStatus());
    }

    /** Issue 18: switching the score off or on shows on the Main grid at once, without a tab change. */
    @Test
    public void scoreSwitchShowsOnTheGridAtOnce() throws Exception {
        MainActivity a = PlayLevelTest.startOnMain();
        // Level 1 of chapter 1 is marked won with a top_time_score of 3, which the grid shows as 3
        // stars.
        ContentValues won = new ContentValues();
        won.put("completed", 1);
        won.put("top_time_score", 3);
        PlayLevelTest.update(a, won, "chapter_id = ? AND order_id = ?", "1", "1");
        // A tab change rebuilds the Main grid so it shows the updated row; the score checks below
        // must then change without one.
        Player.click("daily_levels");
        Player.click("main");
        assertEquals(3, PlayLevelTest.shownStars(PlayLevelTest.tile("1")));

        Player.click("settings_button");
        // The first click hides the score, so the tile shows 0 stars; the second click, below,
        // brings back 3.
        clickEntry(R.string.score);
        Player.click("back_button");
        assertEquals(0, PlayLevelTest.shownStars(PlayLevelTest.tile("1")));

        Player.click("settings_button");
        clickEntry(R.string.score);
        Player.click("back_button");
        assertEquals(3, PlayLevelTest.shownStars(PlayLevelTest.tile("1")));
    }

    /** The shown settings entry with this label, or null. */
    static View entry(int label) {
        // The label is resolved through a shown view's resources, so it is compared with the text
        // in the current locale.
        String text = Player.find("entries_0").getResources().getString(label);
        // Searches the three groups in order and returns the first child whose entry_label text
        // matches; null when no group has it.
        for (String group : new String[] {"entries_0", "entries_1", "entries_2"}) {
            ViewGroup entries = (ViewGroup) Player.find(group);
            for (int i = 0; i < entries.getChildCount(); i++) {
                TextView name = entries.getChildAt(i).findViewById(R.id.entry_label);
                if (name.getText().toString().equals(text)) return entries.getChildAt(i);
            }
        }
        return null;
    }

    static void clickEntry(int label) throws InterruptedException {
        View entry = entry(label);
        // The assertion message names the missing label, so a failure points at the entry instead
        // of a NullPointerException.
        assertNotNull("no settings entry " + label, entry);
        entry.performClick();
        Player.settle(1000);
    }

    static ShadowSoundPool sounds(MainActivity a) {
        // soundManager.soundPool.pool is cast to SoundPool so Robolectric's shadow, with its
        // record of played resources, can be read.
        return shadowOf((SoundPool) a.soundManager.soundPool.pool);
    }

    /** Closes the app and starts it again (the prefs stay). */
    static ActivityController<MainActivity> restart(ActivityController<MainActivity> c) throws Exception {
        // Destroying the old activity first means the new one reads its settings only from what
        // was stored.
        c.pause().stop().destroy();
        return Player.start(true);
    }

    static void openLevel1() throws InterruptedException {
        Player.click("main");
        RecyclerView list = (RecyclerView) Player.find("list");
        // Only the laid-out children are searched, so level 1 must be visible at the top of the
        // Main list; an AssertionError is thrown otherwise.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView number = list.getChildAt(i).findViewById(R.id.item_number);
            if (number != null && number.getText().toString().equals("1")) {
                list.getChildAt(i).performClick();
                Player.settle(3000);
                return;
            }
        }
        throw new AssertionError("no level 1 in the list");
    }

    /** Taps the left picture in its corner, where level 1 has no difference. */
    static void tapMiss(MainActivity a) throws InterruptedException {
        CompareImagesFragment game = (CompareImagesFragment) a.getSupportFragmentManager().findFragmentByTag("compareimagesdd_");
        Rect picture = new Rect();
        // The hit rectangle is in the container's coordinates, so tapping imagesContainer 3 px
        // inside its top-left corner lands on the left picture.
        game.diffImages[0].getHitRect(picture);
        Player.tap(game.imagesContainer, picture.left + 3, picture.top + 3);
    }
}
