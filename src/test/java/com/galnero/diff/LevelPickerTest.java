/*
 * Drives the level picker through Player clicks and checks it against the stages and differences
 * content providers. Expected item counts are recomputed from provider queries rather than fixed,
 * so the tests hold whatever the bundled and downloaded data contain. Taps on tiles open
 * CompareImagesFragment, give the locked-level toast or show the dialogs for completed and special
 * levels; Journey pieces are bought with coins, missing pictures are fetched again, and the chosen
 * tab survives a back press and a recreated activity. The helpers here count provider rows, read
 * the picker fragment's currentTag and wait for the downloads begun at start.
 */
package com.galnero.diff;

import static com.galnero.diff.PlayLevelTest.drawable;
import static com.galnero.diff.PlayLevelTest.foundInProvider;
import static com.galnero.diff.PlayLevelTest.foundMarkers;
import static com.galnero.diff.PlayLevelTest.game;
import static com.galnero.diff.PlayLevelTest.main;
import static com.galnero.diff.PlayLevelTest.open;
import static com.galnero.diff.PlayLevelTest.returningPlayer;
import static com.galnero.diff.PlayLevelTest.row;
import static com.galnero.diff.PlayLevelTest.startOnMain;
import static com.galnero.diff.PlayLevelTest.tapSpot;
import static com.galnero.diff.PlayLevelTest.text;
import static com.galnero.diff.PlayLevelTest.tile;
import static com.galnero.diff.PlayLevelTest.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.levels.ImageSetsFragment;
import com.gamma.find.diff.R;
import com.google.android.material.tabs.TabLayout;
import data.StagesContract;
import data.DiffsContract;
import java.io.File;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: the level picker's tabs, its grid, and opening levels from it, as the program starts. */
@RunWith(RobolectricTestRunner.class)
public class LevelPickerTest {

    static RecyclerView list() {
        return (RecyclerView) Player.find("list");
    }

    /**
     * Counts the stage rows matching a selection with ? placeholders filled from args, and closes
     * the cursor before returning.
     */
    static int count(MainActivity activity, String where, String... args) {
        Cursor cursor = activity.getContentResolver().query(StagesContract.CONTENT_URI, new String[]{"_id"}, where, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The picker fragment's currentTag tells which list is on screen; the tests below expect e1.q
     * on Main, e1.d on Daily, e1.r for the Journey pictures and e1.t for one picture's levels.
     */
    static String tag(MainActivity activity) {
        return ((ImageSetsFragment) activity.getSupportFragmentManager().findFragmentByTag(ImageSetsFragment.TAG)).currentTag;
    }

    /** Lets the level downloads started at the program's start finish: nothing pending, no stored level without its pictures. */
    static void downloadsDone(MainActivity activity) throws Exception {
        // Waits up to 20 s for both conditions together: the loader has nothing pending, and no
        // stage row is left with completed = -2, that is, stored without its pictures.
        LevelDownloadTest.waitFor(() -> activity.levelLoader.loader.pending.isEmpty() && count(activity, "completed = ?", "-2") == 0, 20);
    }

    /** The journey pieces still covered, over all pictures. */
    static int coveredPieces(MainActivity activity) {
        // Each Journey picture of chapter 6, order 1, keeps its count of covered pieces in locked,
        // so the sum over all of them falls by one for each piece uncovered.
        Cursor cursor = activity.getContentResolver().query(StagesContract.CONTENT_URI, new String[]{"locked"}, "chapter_id = ? AND order_id = ?", new String[]{"6", "1"}, null);
        int covered = 0;
        while (cursor.moveToNext()) covered += cursor.getInt(0);
        cursor.close();
        return covered;
    }

    @Test
    public void eachTabShowsItsLevelsFromTheProviderAndThePickerKeepsTheChosenTab() throws Exception {
        ActivityController<MainActivity> controller = Player.start(true);
        MainActivity activity = controller.get();
        // Opening Daily then Main after the first settle makes the picker load the Main list
        // again, with the downloads of the start already stored.
        Player.settle(2000);
        Player.click("daily_levels");
        Player.click("main");
        // the picker is on Main: the main chapter and the special levels up to the first locked one
        assertEquals("e1.q", tag(activity));
        assertTrue(Player.find("main").findViewById(R.id.title).isSelected());
        int main = count(activity, "chapter_id = ?", "1");
        // lastOpen walks up from the first main level while the next order is unlocked: with
        // levels 1 to 10 open and 11 locked it stops at 10, and the specials counted are those
        // with order_id up to 11.
        int lastOpen = main(activity, 1).number;
        while (count(activity, "chapter_id = ? AND order_id = ? AND locked = ?", "1", "" + (lastOpen + 1), "0") > 0) lastOpen++;
        int specials = count(activity, "chapter_id = ? AND order_id <= ?", "2", "" + (lastOpen + 1));
        assertEquals(main + specials, list().getAdapter().getItemCount());
        assertNotNull(((ImageView) tile("1").findViewById(R.id.item_image)).getDrawable());
        assertTrue(tile("S1").findViewById(R.id.special_frame).isShown());

        // Daily: a title per month, then the days from the first of the month up to today
        Player.click("daily_levels");
        assertEquals("e1.d", tag(activity));
        // getDaysSinceDayStart counts from the first of the month, so on day index 4 there are 5
        // days and the list holds 5 + 1 = 6 items with the month title.
        int days = (int) activity.settings.getDaysSinceDayStart() + 1;
        assertEquals(1 + days, list().getAdapter().getItemCount());
        // Child 0 is the month title, so the first day is child 1.
        View firstDay = list().getChildAt(1);
        assertEquals("1", ((TextView) firstDay.findViewById(R.id.item_number)).getText().toString());
        assertNotNull(((ImageView) firstDay.findViewById(R.id.item_image)).getDrawable());
        assertFalse(firstDay.findViewById(R.id.lock_container).isShown());
        TabLayout sorting = (TabLayout) Player.find("sorting_tags_container");
        // The second sorting tab replaces the days with a progress tile: none played out of the
        // month's length, for example "0/31" in a 31-day month.
        sorting.getTabAt(1).select();
        Player.settle(500);
        assertEquals("0/" + java.util.Calendar.getInstance().getActualMaximum(java.util.Calendar.DAY_OF_MONTH), text("item_number"));
        // Back on the first sorting tab, so the Daily state left behind is the default one.
        sorting.getTabAt(0).select();
        Player.settle(500);

        // Journey: first its explanation, then the pictures still to uncover
        Player.click("journey");
        assertTrue(Player.texts().contains("alertTitle: Journey"));
        // The positive button of the Journey explanation dialog; only after it does the picker
        // switch to the Journey pictures.
        Player.click("android:id/button1");
        assertEquals("e1.r", tag(activity));
        // Only pictures with some pieces still covered are listed: locked at or above zero and
        // below the picture's price.
        assertEquals(count(activity, "chapter_id = ? AND order_id = ? AND locked >= ? AND locked < price", "6", "1", "0"), list().getAdapter().getItemCount());
        // Tapping a picture opens its own list, whose items are all chapter 6 rows of that group.
        list().getChildAt(0).performClick();
        Player.settle(1000);
        assertEquals("e1.t", tag(activity));
        assertEquals(count(activity, "chapter_id = ? AND group_id = ?", "6", "1"), list().getAdapter().getItemCount());

        // a journey level, and back: the picker is where it was left, also after the activity is recreated
        CompareImagesFragment game = open(activity, "1");
        assertEquals(6, game.level.chapter);
        activity.onBackPressed();
        Player.settle(1000);
        assertEquals("e1.t", tag(activity));
        assertTrue(Player.find("journey").findViewById(R.id.title).isSelected());
        // The state is saved before the old activity is destroyed, and the new one is built from
        // that bundle: selectedSetIndex 2 is the third tab, Journey.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved).pause().stop().destroy();
        activity = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        Player.settle(2000);
        assertEquals(2, activity.selectedSetIndex);
        assertTrue(Player.find("journey").findViewById(R.id.title).isSelected());
    }

    /** Issue 28 (5): a Journey list come back to from another tab, then a level: the pictures come back and their lists open again. */
    @Test
    public void aJourneyListComeBackToFromAnotherTabShowsThePicturesAfterALevel() throws Exception {
        MainActivity activity = startOnMain();
        Player.click("journey");
        Player.click("android:id/button1");
        // Opens the first picture's list and then leaves it for Main; the back press is expected
        // to land on that list again.
        list().getChildAt(0).performClick();
        Player.settle(1000);
        Player.click("main");
        activity.onBackPressed();
        Player.settle(1000);
        assertEquals("e1.t", tag(activity));

        open(activity, "1");
        activity.onBackPressed();
        Player.settle(1000);
        // After a level the picker is on the pictures list, e1.r, not on the list it was opened
        // from, and tapping the picture must open its list again with the full group count.
        assertEquals("e1.r", tag(activity));
        list().getChildAt(0).performClick();
        Player.settle(1000);
        assertEquals("e1.t", tag(activity));
        assertEquals(count(activity, "chapter_id = ? AND group_id = ?", "6", "1"), list().getAdapter().getItemCount());
    }

    @Test
    public void aBundledLevelOpensFromMainAndFromDaily() throws Exception {
        MainActivity activity = startOnMain();
        // A bundled main level: its left and right pictures ship with the app, so the level opens
        // without any download.
        CompareImagesFragment game = open(activity, "3");
        assertEquals(1, game.level.chapter);
        assertEquals(3, game.level.number);
        assertEquals("3", text("item_number"));
        assertNotNull(game.diffImages[1].getDrawable());
        activity.onBackPressed();
        Player.settle(1000);

        Player.click("daily_levels");
        // The third child of the Daily list, under the month title, opens the daily chapter's
        // level 1.
        list().getChildAt(2).performClick();
        Player.settle(3000);
        game = game(activity);
        assertEquals(3, game.level.chapter);
        assertEquals(1, game.level.number);
        assertNotNull(game.diffImages[0].getDrawable());
        // Tapping the first difference raises the score from 0 to 1, which shows the differences
        // were loaded with the level.
        tapSpot(game, 0, 0);
        assertEquals(1, game.level.score);
    }

    /** Issue 15: the first visit of Daily has today's level, which opens; later tab changes that day add none. */
    @Test
    public void dailyHasTodaysLevelOnTheFirstVisitAndNoLaterOne() throws Exception {
        MainActivity activity = Player.start(true).get();
        Player.click("daily_levels");
        downloadsDone(activity);
        // The daily level opened for today has this index as its number, which the asserts below
        // compare with the tapped tile.
        int today = (int) activity.settings.getDaysSinceDayStart();
        // The tile is found by the day of the month as shown on it, not by its position in the
        // list.
        View day = tile("" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        assertFalse(day.findViewById(R.id.lock_container).isShown());
        assertNotNull(((ImageView) day.findViewById(R.id.item_image)).getDrawable());
        day.performClick();
        Player.settle(3000);
        assertEquals(3, game(activity).level.chapter);
        assertEquals(today, game(activity).level.number);
        activity.onBackPressed();
        Player.settle(1000);
        // Going Main, Daily, Main again after the level may not add another daily row.
        Player.click("main");
        Player.click("daily_levels");
        Player.click("main");
        // The count waits for the downloads to end first; with the 3 bundled days, Math.max gives
        // 3 on index 0 to 2 and index + 1 after, for example 10 rows on index 9.
        downloadsDone(activity);
        // the days up to today (the first 3 ship with the app)
        assertEquals(Math.max(3, today + 1), count(activity, "chapter_id = ?", "3"));
    }

    @Test
    public void aLockedLevelGivesItsToast() throws Exception {
        MainActivity activity = startOnMain();
        // The special level with order 21 is stored locked, which is what its S2 tile shows.
        assertEquals(1, row(activity, "chapter_id = ? AND order_id = ?", "2", "21").locked);
        View locked = tile("S2");
        assertTrue(locked.findViewById(R.id.lock_container).isShown());
        locked.performClick();
        Player.settle(500);
        assertEquals(activity.getString(R.string.locked_level_text), ShadowToast.getTextOfLatestToast());
        // A locked tile gives only the toast, and no game fragment is created.
        assertNull(game(activity));
    }

    @Test
    public void aCompletedLevelOffersRestartOrPreview() throws Exception {
        MainActivity activity = startOnMain();
        returningPlayer(activity);
        // level 3 was completed before
        int id = main(activity, 3).id;
        // Marks level 3 as completed before, with score 4 and a top time score of 3, and sets
        // every difference of the stage as found.
        ContentValues done = new ContentValues();
        done.put("completed", 1);
        done.put("wascompleted", 1);
        done.put("score", 4);
        done.put("top_time_score", 3);
        update(activity, done, "_id = ?", "" + id);
        ContentValues found = new ContentValues();
        found.put("found", 1);
        activity.getContentResolver().update(DiffsContract.CONTENT_URI, found, "stage_id = ?", new String[]{"" + id});
        // Switching tabs makes the grid read the updated rows.
        Player.click("daily_levels");
        Player.click("main");

        tile("3").performClick();
        Player.settle(1000);
        assertTrue(Player.texts().contains("alertTitle: " + activity.getString(R.string.completed_medals)));
        // The negative button is the preview: the 4 found differences are marked, the game is not
        // over, and tapping a found one again changes neither score nor mistakes.
        Player.click("android:id/button2");
        Player.settle(2000);
        CompareImagesFragment game = game(activity);
        assertEquals(3, game.level.number);
        assertEquals(4, foundMarkers(game));
        assertFalse(game.gameOver);
        tapSpot(game, 0, 0);
        assertEquals(4, game.level.score);
        assertEquals(0, game.level.mistakes);
        activity.onBackPressed();
        Player.settle(1000);

        tile("3").performClick();
        Player.settle(1000);
        // The positive button restarts: score and markers go to 0, and the level's completed flag
        // and its found differences are reset in the provider too.
        Player.click("android:id/button1");
        Player.settle(2000);
        game = game(activity);
        assertEquals(3, game.level.number);
        assertEquals(0, game.level.score);
        assertEquals(0, foundMarkers(game));
        assertEquals(0, main(activity, 3).completed);
        assertEquals(0, foundInProvider(activity, id));
    }

    @Test
    public void aSpecialLevelAsksFirstAndOpensAfterTheVideo() throws Exception {
        MainActivity activity = startOnMain();
        returningPlayer(activity);
        // A special level first asks, and no game starts until the positive button is pressed and
        // the video step is over.
        tile("S1").performClick();
        Player.settle(1000);
        assertTrue(Player.texts().contains("alertTitle: " + activity.getString(R.string.special_level_popup)));
        assertNull(game(activity));
        Player.click("android:id/button1");
        Player.settle(3000);
        CompareImagesFragment game = game(activity);
        assertEquals(2, game.level.chapter);
        // S1 is the special chapter 2's level 11, and the game's number label shows S1 rather than
        // 11.
        assertEquals(11, game.level.number);
        assertEquals("S1", text("item_number"));
    }

    @Test
    public void onJourneyAPieceIsBoughtWithCoinsAndTooFewCoinsLeadToTheShop() throws Exception {
        MainActivity activity = startOnMain();
        Player.click("journey");
        Player.click("android:id/button1");
        assertEquals("20", text("buy_random_piece_text"));
        // Read before buying, so the asserts can tell whether a piece was uncovered.
        int covered = coveredPieces(activity);

        // 10 coins, a piece costs 20: the coin shop
        Player.click("buy_random_piece_action");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("x0.b"));
        // Without enough coins nothing is bought: the count of covered pieces is unchanged.
        assertEquals(covered, coveredPieces(activity));
        Player.click("back_button");

        // 10 + 30 = 40 coins; one piece at 20 leaves 20, shown in the header and stored, and
        // exactly one piece fewer is covered.
        activity.settings.addCoins(30);
        Player.click("buy_random_piece_action");
        assertEquals("20", text("toolbar_credits_title"));
        assertEquals(20, activity.settings.getStartCoins());
        assertEquals(covered - 1, coveredPieces(activity));
    }

    @Test
    public void aTileWhosePicturesAreMissingFetchesThemAndThenOpens() throws Exception {
        MainActivity activity = startOnMain();
        returningPlayer(activity);
        // Waits for the start's downloads so the deleted files are not written again by the
        // earlier download rather than by the tile.
        downloadsDone(activity);
        File files = new File(activity.getFilesDir(), "images");
        assertTrue(new File(files, "img_18_0.jpg").delete() && new File(files, "img_18_1.png").delete());

        // the tile, once shown, fetches its pictures
        View tile = tile("18");
        Player.settle(2000);
        assertTrue(new File(files, "img_18_0.jpg").exists() && new File(files, "img_18_1.png").exists());
        // The tile is looked up again after the download, since the shown view may have been bound
        // anew.
        tile = tile("18");
        assertNotNull(((ImageView) tile.findViewById(R.id.item_image)).getDrawable());
        assertFalse(tile.findViewById(R.id.progress_loader).isShown());

        tile.performClick();
        Player.settle(3000);
        CompareImagesFragment game = game(activity);
        assertEquals(18, game.level.number);
        assertNotNull(game.diffImages[0].getDrawable());
    }

    @Test
    public void theCategoryTabsNarrowTheGridAndItComesBackToTheLevelPlayed() throws Exception {
        MainActivity activity = startOnMain();
        // the grid settles once the next levels' pictures are in and their levels open
        LevelDownloadTest.waitFor(() -> activity.levelLoader.loader.pending.isEmpty()
                && count(activity, "completed = ? AND chapter_id IN (1, 2)", "-2") == 0, 30);
        // Marks main levels 2 and 5 as completed with score 4; switching tabs after it makes the
        // grid and its sorting tabs read them.
        returningPlayer(activity);
        ContentValues done = new ContentValues();
        done.put("completed", 1);
        done.put("score", 4);
        update(activity, done, "chapter_id = ? AND (order_id = ? OR order_id = ?)", "1", "2", "5");
        Player.click("daily_levels");
        Player.click("main");

        TabLayout sorting = (TabLayout) Player.find("sorting_tags_container");
        // The third sorting tab's label carries the completed count, 2, and its list shows those
        // two levels in order, 2 then 5.
        assertEquals(activity.getString(R.string.completed_tag, 2), sorting.getTabAt(2).getText().toString());
        sorting.getTabAt(2).select();
        Player.settle(1000);
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("2", ((TextView) list().getChildAt(0).findViewById(R.id.item_number)).getText().toString());
        assertEquals("5", ((TextView) list().getChildAt(1).findViewById(R.id.item_number)).getText().toString());
        sorting.getTabAt(1).select();
        Player.settle(1000);
        // Unplayed means not completed and unlocked in chapters 1 and 2; the same number appears
        // in the label and as the item count.
        int unplayed = count(activity, "completed = ? AND locked = ? AND chapter_id IN (1, 2)", "0", "0");
        assertEquals(activity.getString(R.string.play_tag, unplayed), sorting.getTabAt(1).getText().toString());
        assertEquals(unplayed, list().getAdapter().getItemCount());

        // coming back from a level, the grid shows the level played
        sorting.getTabAt(0).select();
        Player.settle(1000);
        // The grid starts at the top, so finding level 17 after the back press shows the grid
        // scrolled to the level played.
        list().scrollToPosition(0);
        Player.settle(500);
        CompareImagesFragment game = open(activity, "17");
        activity.onBackPressed();
        // the grid's first frame after coming back
        View root = list().getRootView();
        // The frame is laid out by hand right after the back press, with no settle, so the check
        // sees the grid's first layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        boolean shown = false;
        // Looks through every shown tile for level 17; it only has to be on screen, not at a given
        // position.
        for (int i = 0; i < list().getChildCount(); i++) {
            shown |= "17".equals(((TextView) list().getChildAt(i).findViewById(R.id.item_number)).getText().toString());
        }
        assertTrue(shown);
    }

    @Test
    public void theHeaderShowsTheCoinsAndOpensTheSettingsAndTheCoinShop() throws Exception {
        MainActivity activity = startOnMain();
        // The header shows the stored coin count as plain text.
        assertEquals("" + activity.settings.getStartCoins(), text("toolbar_credits_title"));
        Player.click("settings_button");
        // The settings fragment is found by its tag and is gone again after back_button.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("com.galnero.diff.d"));
        assertTrue(Player.texts().contains("entry_label: Sound"));
        Player.click("back_button");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("com.galnero.diff.d"));
        Player.click("toolbar_credits_container");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("x0.b"));
        assertTrue(Player.texts().contains("watch_vid_action: Watch video"));
    }
}
