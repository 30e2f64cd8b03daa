/*
 * Plays levels the way a player does under Robolectric: start the app, agree to consent, tap a
 * tile on the Main grid, then tap differences, miss, use hints, run out of lives, zoom and pan.
 * The shared move helpers take screen coordinates from each DiffsImageView's hit rect and
 * difference rects. Results are checked in three places: the game fragment's fields, the views
 * (hearts, markers and stars, compared by the drawable resource they were created from), and the
 * rows of the stages and diffs content providers. Each move is followed by Player.settle so the
 * posted work, animations and provider writes finish before the asserts run.
 */
package com.galnero.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.galnero.diff.services.RemoteConfig;
import com.galnero.diff.utils.DiffsImageView;
import com.gamma.find.diff.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import data.StagesContract;
import data.DiffsContract;
import data.LevelColumns;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import model.LevelData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: playing a level, from the level picker as the program starts. */
@RunWith(RobolectricTestRunner.class)
public class PlayLevelTest {

    // ---- a player's moves (shared with LevelPickerTest) ----

    /** Starts the app, agrees to the consent dialog and goes to the Main tab. */
    static MainActivity startOnMain() throws Exception {
        MainActivity activity = Player.start(true).get();
        Player.click("main");
        return activity;
    }

    /** A player who has played before: no tutorial on the next level opened. */
    static void returningPlayer(MainActivity activity) {
        // commit is synchronous, so the flag is written before the next level reads it.
        activity.settings.dailyPrefs.edit().putBoolean("first_play", false).commit();
    }

    /** The grid tile showing this number, scrolled into view. */
    static View tile(String number) throws Exception {
        // Only laid-out children can be searched. When the tile is not among them, the list
        // scrolls 3 positions further and settles so new children are laid out. Example: for "10"
        // the visible tiles are checked, then positions 0, 3, 6, 9… are scrolled to until a child
        // shows "10". The returned view is a recycled child, good only until the list scrolls
        // again.
        RecyclerView list = (RecyclerView) Player.find("list");
        for (int position = 0; position < list.getAdapter().getItemCount(); position += 3) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.item_number);
                if (text != null && text.getText().toString().equals(number)) return list.getChildAt(i);
            }
            list.scrollToPosition(position);
            Player.settle(200);
        }
        // Reached once scrolling has passed the adapter's last item without a match.
        throw new AssertionError("no tile " + number);
    }

    static CompareImagesFragment game(MainActivity activity) {
        // Returns null when no game screen is attached, which the back-navigation test relies on.
        return (CompareImagesFragment) activity.getSupportFragmentManager().findFragmentByTag("compareimagesdd_");
    }

    /** Taps a grid tile and waits for the game screen. */
    static CompareImagesFragment open(MainActivity activity, String number) throws Exception {
        tile(number).performClick();
        // The long settle gives the level's pictures time to load before the screen is used.
        Player.settle(3000);
        return game(activity);
    }

    /** Taps the centre of a difference on one of the two images. */
    static void tapSpot(CompareImagesFragment game, int image, int spot) throws Exception {
        DiffsImageView view = game.diffImages[image];
        Rect hit = new Rect();
        view.getHitRect(hit);
        // The difference's rect in the image view's own coordinates, with no padding. Adding the
        // hit rect's left and top turns it into imagesContainer coordinates, which Player.tap
        // expects.
        RectF rect = view.getDiffRect(0, spot);
        Player.tap(game.imagesContainer, hit.left + rect.centerX(), hit.top + rect.centerY());
        // Waits for the found animation and the provider write to finish before the caller checks
        // score or rows.
        Player.settle(1000);
    }

    /** A point on the top image, in the images container, away from every difference. */
    static PointF missPoint(CompareImagesFragment game) {
        DiffsImageView view = game.diffImages[0];
        Rect hit = new Rect();
        view.getHitRect(hit);
        // Each difference's rect is widened by this dimension, so the chosen point keeps at least
        // that margin from every difference.
        float pad = view.getResources().getDimension(R.dimen.extra_diff_pad);
        // Scans the top image on an 8-pixel grid from (4, 4), row by row, and returns the first
        // point outside every widened rect. Example: if no difference covers (4, 4), the result is
        // (hit.left + 4, hit.top + 4). Found and unfound differences are both avoided.
        for (int y = 4; y < hit.height(); y += 8) {
            for (int x = 4; x < hit.width(); x += 8) {
                boolean inside = false;
                for (int i = 0; i < view.diffs.size(); i++) inside |= view.getDiffRect(pad, i).contains(x, y);
                if (!inside) return new PointF(hit.left + x, hit.top + y);
            }
        }
        // Thrown only if every grid point lies inside some widened difference.
        throw new AssertionError("no free point");
    }

    static void miss(CompareImagesFragment game) throws Exception {
        PointF point = missPoint(game);
        Player.tap(game.imagesContainer, point.x, point.y);
        Player.settle(1000);
    }

    static LevelData row(MainActivity activity, String where, String... args) {
        Cursor cursor = activity.getContentResolver().query(StagesContract.CONTENT_URI, LevelColumns.ALL, where, args, null);
        // Fails the test when the selection matches no row. Only the first matching row is read.
        assertTrue(cursor.moveToFirst());
        LevelData level = new LevelData(cursor);
        cursor.close();
        return level;
    }

    static LevelData main(MainActivity activity, int number) {
        // Main-grid levels are chapter 1 rows keyed by order_id. For example, main(activity, 3)
        // reads chapter 1, order 3. The special level in the unlock test lives in chapter 2.
        return row(activity, "chapter_id = ? AND order_id = ?", "1", "" + number);
    }

    /** How many differences of a level the provider holds as found. */
    static int foundInProvider(MainActivity activity, int levelId) {
        // One diffs row per difference, so this count is the number marked found for the stage.
        Cursor cursor = activity.getContentResolver().query(DiffsContract.CONTENT_URI, new String[]{"_id"}, "stage_id = ? AND found = ?", new String[]{"" + levelId, "1"}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    static void update(MainActivity activity, ContentValues values, String where, String... args) {
        // Writes stage rows directly, bypassing the game, to set up a state the test needs.
        activity.getContentResolver().update(StagesContract.CONTENT_URI, values, where, args);
    }

    static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The found markers in the header. */
    static int foundMarkers(CompareImagesFragment game) {
        int found = 0;
        for (int i = 0; i < game.completedDiffsContainer.getChildCount(); i++) {
            // The header holds one marker per difference, 4 for level 1. Only those showing the
            // found icon are counted.
            if (drawable((ImageView) game.completedDiffsContainer.getChildAt(i)) == R.drawable.icon_difference_true) found++;
        }
        return found;
    }

    static int shownStars(View root) {
        int shown = 0;
        for (int id : new int[]{R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5}) {
            // isShown needs the view and all its ancestors visible, so a hidden stars container
            // counts as 0 stars.
            if (root.findViewById(id).isShown()) shown++;
        }
        return shown;
    }

    static String text(String idName) {
        View view = Player.find(idName);
        // Returns null when no view with that id name is on screen.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Sets a remote value for this test (the remote-config stand-in serves its defaults otherwise). */
    @SuppressWarnings("unchecked")
    static void remote(String key, String value) throws Exception {
        Field values = FirebaseRemoteConfig.class.getDeclaredField("values");
        values.setAccessible(true);
        ((Map<String, String>) values.get(RemoteConfig.instance.config)).put(key, value);
    }

    /** Misses until the lives run out, then declines the offer to continue by video. */
    static void loseAndDecline(CompareImagesFragment game) throws Exception {
        // Three misses use up all five hearts: 5 to 3 to 1 to 0.
        for (int i = 0; i < 3; i++) miss(game);
        // the offer to continue by video; its cancel shows after a short countdown
        Player.settle(4000);
        // The 4 s settle brings up the out-of-lives offer and lets its cancel button appear. The 5
        // s settle after the cancel lets the game-over panel come up.
        assertTrue(Player.texts().contains("title: Out of lives!"));
        Player.click("cancel_button");
        Player.settle(5000);
    }

    // ---- the jobs ----

    @Test
    public void tappingEveryDifferenceOfABundledLevelCompletesItWithStarsShownOnThePicker() throws Exception {
        MainActivity activity = startOnMain();
        CompareImagesFragment game = open(activity, "1");
        assertEquals("1", text("item_number"));
        assertNotNull(game.diffImages[0].getDrawable());
        assertNotNull(game.diffImages[1].getDrawable());
        // Level 1 has four differences, one header marker each.
        assertEquals(4, game.completedDiffsContainer.getChildCount());

        for (int spot = 0; spot < 4; spot++) {
            // spot % 2 alternates between images: spot 0 on the top image, spot 1 on the bottom,
            // and so on. Every difference is found whichever image is tapped.
            tapSpot(game, spot % 2, spot);
            assertEquals(spot + 1, game.level.score);
            assertEquals(spot + 1, foundMarkers(game));
        }
        // Waits for the game-over popup after the last difference.
        Player.settle(4000);

        assertTrue(game.gameOver && game.gameOverWin);
        assertTrue(Player.find("win_message").isShown());
        assertEquals(3, shownStars(game.gameOverPopup));
        LevelData saved = main(activity, 1);
        assertEquals(1, saved.completed);
        assertEquals(4, saved.score);
        // topTimeScore holds the star count shown, here 3 for this completion.
        assertEquals(3, saved.topTimeScore);
        // Each found difference has its own diffs row, so all 4 are stored as found.
        assertEquals(4, foundInProvider(activity, saved.id));

        Player.click("game_over_mainmenu");
        Player.settle(1000);
        View level1 = tile("1");
        assertTrue(level1.findViewById(R.id.item_completed_flag).isShown());
        assertEquals(3, shownStars(level1));
        // Three stars are gold.
        assertEquals(R.drawable.score_star_gold, drawable(level1.findViewById(R.id.star_1)));
        // An unplayed level shows no stars container at all.
        assertFalse(tile("2").findViewById(R.id.stars_container).isShown());
    }

    @Test
    public void missesUntilTheLivesRunOutBringTheGameOverPanelWhoseRestartStartsAfresh() throws Exception {
        MainActivity activity = startOnMain();
        returningPlayer(activity);
        CompareImagesFragment game = open(activity, "2");
        // A level starts with five hearts.
        assertEquals(R.drawable.icon_heart_5, drawable(game.livesMarker));
        // One difference is found first so the reset after the restart can be seen.
        tapSpot(game, 0, 0);

        // Heart icon after 1, 2 and 3 misses: each miss takes two hearts.
        int[] hearts = {R.drawable.icon_heart_3, R.drawable.icon_heart_1, R.drawable.icon_heart_0};
        for (int lost = 1; lost <= 2; lost++) {
            miss(game);
            assertEquals(lost, game.level.mistakes);
            assertEquals(hearts[lost - 1], drawable(game.livesMarker));
            // Every mistake is written to the provider at once, not only at game over.
            assertEquals(lost, main(activity, 2).mistakes);
        }
        miss(game);
        assertEquals(hearts[2], drawable(game.livesMarker));
        Player.settle(4000);
        assertTrue(Player.texts().contains("title: Out of lives!"));
        Player.click("cancel_button");
        Player.settle(5000);

        assertTrue(game.gameOver);
        assertFalse(game.gameOverWin);
        assertTrue(game.gameOverPopup.isShown());
        // Losing clears the level's stored progress: score 0 and no found rows.
        assertEquals(0, main(activity, 2).score);
        assertEquals(0, foundInProvider(activity, main(activity, 2).id));

        // Restart with a hint. The level number stays 2, while score, mistakes, markers and hearts
        // return to their start values.
        Player.click("try_again_container_with_hint");
        Player.settle(1000);
        assertFalse(game.gameOver);
        assertFalse(game.gameOverPopup.isShown());
        assertEquals(2, game.level.number);
        assertEquals(0, game.level.score);
        assertEquals(0, game.level.mistakes);
        assertEquals(0, foundMarkers(game));
        assertEquals(R.drawable.icon_heart_5, drawable(game.livesMarker));
        // the restart with a hint was paid with the 10 coins
        assertEquals(0, activity.settings.getStartCoins());
        // The restart adds one hint to the usual 3, making 4.
        assertEquals(4, game.getHintManager().getHintsCounter());
        // Spot 0 is found again, showing the found flags were cleared by the restart.
        tapSpot(game, 1, 0);
        assertEquals(1, game.level.score);
    }

    @Test
    public void aHintMarksAnUnfoundDifferenceAndSpendsOneHint() throws Exception {
        MainActivity activity = startOnMain();
        returningPlayer(activity);
        CompareImagesFragment game = open(activity, "2");
        tapSpot(game, 0, 0);
        // 3 hints to start with.
        assertEquals("3", text("hints_left"));

        Player.click("hint_button");
        Player.settle(1000);

        assertEquals("2", text("hints_left"));
        assertEquals(2, game.getHintManager().getHintsCounter());
        // The hint marks the same difference, spot 1, on both images. Spot 0 is already found, so
        // it is not chosen.
        assertEquals(Collections.singleton(1), new HashSet<>(game.diffImages[0].highlightTarget));
        assertEquals(Collections.singleton(1), new HashSet<>(game.diffImages[1].highlightTarget));
        // The used hint is saved with the level.
        assertEquals(1, main(activity, 2).hintsUsed);
        // finding the hinted difference clears the mark
        tapSpot(game, 1, 1);
        // Finding spot 1 on the bottom image clears the mark on the top image too.
        assertNull(game.diffImages[0].highlightTarget);
        assertEquals(2, game.level.score);
    }

    @Test
    public void outOfLivesTheVideoContinuesAndRestartWithAHintIsPaidByVideoWithoutCoins() throws Exception {
        MainActivity activity = startOnMain();
        returningPlayer(activity);
        CompareImagesFragment game = open(activity, "2");
        tapSpot(game, 0, 0);
        for (int i = 0; i < 3; i++) miss(game);
        // Only 1 s is settled here; the watch action is tapped without waiting for the cancel
        // countdown.
        Player.settle(1000);

        Player.click("watch_vid_action");
        Player.settle(2000);
        assertFalse(game.gameOver);
        // The video continue resets mistakes and hearts but keeps the score of 1.
        assertEquals(0, game.level.mistakes);
        assertEquals(1, game.level.score);
        assertEquals(R.drawable.icon_heart_5, drawable(game.livesMarker));

        // Empties the coins (adds minus the current amount), so the hint restart below cannot be
        // paid with coins.
        activity.settings.addCoins(-activity.settings.getStartCoins());
        // Mistakes were reset by the video, so three fresh misses are needed to lose again.
        loseAndDecline(game);
        Player.click("try_again_container_with_hint");
        Player.settle(2000);
        assertFalse(game.gameOver);
        assertEquals(0, game.level.score);
        assertEquals(0, game.level.mistakes);
        // Still 3 + 1 hints with 0 coins: the restart was paid by the video.
        assertEquals(4, game.getHintManager().getHintsCounter());
        assertEquals(0, activity.settings.getStartCoins());
    }

    @Test
    public void gameOverSkipByVideoWinsThenNextOpensALevelStillToDownloadAndThePlainRestartStartsItAfresh() throws Exception {
        MainActivity activity = startOnMain();
        returningPlayer(activity);
        // Shows the skip button and hides the restart-with-hint one. The finally block sets both
        // values back, since this helper keeps no old value.
        remote("game_over_skip", "true");
        remote("show_restart_with_hint", "false");
        try {
            CompareImagesFragment game = open(activity, "10");
            tapSpot(game, 0, 0);
            loseAndDecline(game);
            // With show_restart_with_hint off, that option is absent from the panel.
            assertNull(Player.find("try_again_container_with_hint"));
            Player.click("game_over_skip");
            // Skipping by video counts as a win: the level is completed with all 4 differences
            // stored as found.
            Player.settle(6000);
            assertTrue(game.gameOver && game.gameOverWin);
            assertEquals(1, main(activity, 10).completed);
            assertEquals(4, foundInProvider(activity, main(activity, 10).id));

            // level 11's pictures are not on the device (yet): next fetches them and shows the level
            File files = new File(activity.getFilesDir(), "images");
            // delete returns true only if the file existed. This both proves level 11's pictures
            // were on disk and removes them, so next has to fetch them.
            assertTrue(new File(files, "img_11_0.jpg").delete() && new File(files, "img_11_1.png").delete());
            Player.click("game_over_next");
            Player.settle(3000);
            assertEquals(11, game.level.number);
            assertFalse(game.gameOver);
            // Next downloads both pictures again and loads them into the game screen.
            assertTrue(new File(files, "img_11_0.jpg").exists() && new File(files, "img_11_1.png").exists());
            assertNotNull(game.leftBitmap);
            assertNotNull(game.diffImages[0].getDrawable());
            tapSpot(game, 1, 2);
            assertEquals(1, game.level.score);

            int coins = activity.settings.getStartCoins();
            loseAndDecline(game);
            Player.click("try_again_container");
            Player.settle(1000);
            assertFalse(game.gameOver);
            assertEquals(11, game.level.number);
            assertEquals(0, game.level.score);
            assertEquals(0, game.level.mistakes);
            assertEquals(0, foundMarkers(game));
            // The plain restart costs no coins and adds no hint, so the counter stays at 3.
            assertEquals(coins, activity.settings.getStartCoins());
            assertEquals(3, game.getHintManager().getHintsCounter());
        } finally {
            remote("game_over_skip", "false");
            remote("show_restart_with_hint", "true");
        }
    }

    @Test
    public void leavingALevelAndComingBackKeepsItsFoundDifferences() throws Exception {
        MainActivity activity = startOnMain();
        returningPlayer(activity);
        CompareImagesFragment game = open(activity, "3");
        // Finds spot 1 on the top image and spot 3 on the bottom image.
        tapSpot(game, 0, 1);
        tapSpot(game, 1, 3);
        int id = game.level.id;

        activity.onBackPressed();
        Player.settle(1000);
        // Back closes the game screen, so its fragment tag is gone.
        assertNull(game(activity));
        // Leaving mid-level keeps the score and found rows in the provider.
        assertEquals(2, main(activity, 3).score);
        assertEquals(2, foundInProvider(activity, id));

        game = open(activity, "3");
        assertEquals(2, game.level.score);
        assertEquals(2, foundMarkers(game));
        // On reopening, the found flags come back from the provider: 1 on spots 1 and 3, 0 on spot
        // 0.
        assertEquals(1, game.diffSpots.get(1).flags);
        assertEquals(1, game.diffSpots.get(3).flags);
        assertEquals(0, game.diffSpots.get(0).flags);
        tapSpot(game, 0, 0);
        // The remaining differences can still be found on top of the restored ones.
        assertEquals(3, game.level.score);
    }

    @Test
    public void pinchZoomAndPanMoveBothImagesInStep() throws Exception {
        MainActivity activity = startOnMain();
        returningPlayer(activity);
        CompareImagesFragment game = open(activity, "2");
        DiffsImageView top = game.diffImages[0], bottom = game.diffImages[1];
        RectF top0 = top.getDiffRect(0, 1), bottom0 = bottom.getDiffRect(0, 1);
        Rect hit = new Rect();
        top.getHitRect(hit);
        // The centre of difference 1 on the top image, in container coordinates; the pinch is made
        // around it.
        float x = hit.left + top0.centerX(), y = hit.top + top0.centerY();

        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Two fingers start 50 px apart around that point.
        at[0].x = x - 25; at[0].y = y; at[1].x = x + 25; at[1].y = y;
        View container = game.imagesContainer;
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 25, y, 0));
        // POINTER_DOWN with pointer index 1 shifted in, so the second finger joins the first.
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // The fingers spread from 50 px to 100 px apart. The test asks only for a zoom above 1.5.
        at[0].x = x - 50; at[1].x = x + 50;
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 50, y, 0));
        Player.settle(500);
        assertTrue(top.zoom > 1.5f);
        // Both images share one zoom, and their difference rects grow to the same width.
        assertEquals(top.zoom, bottom.zoom, 0.001f);
        RectF top1 = top.getDiffRect(0, 1), bottom1 = bottom.getDiffRect(0, 1);
        assertEquals(top1.width(), bottom1.width(), 0.01f);
        assertTrue(top1.width() > top0.width() * 1.5f);

        // one finger pans the zoomed pictures: the difference is dragged to the middle of the top image
        float dx = hit.width() / 2f - top1.centerX(), dy = hit.height() / 2f - top1.centerY();
        float fromX = hit.centerX(), fromY = hit.centerY();
        t = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // The drag is made from the image's centre in two moves of half the offset each.
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, fromX + dx / 2, fromY + dy / 2, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, fromX + dx, fromY + dy, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, fromX + dx, fromY + dy, 0));
        Player.settle(500);
        RectF top2 = top.getDiffRect(0, 1), bottom2 = bottom.getDiffRect(0, 1);
        // After the pan, the difference's centre lies inside the top image's bounds and has moved
        // more than 10 px vertically.
        assertTrue(top2.centerX() > 0 && top2.centerX() < hit.width() && top2.centerY() > 0 && top2.centerY() < hit.height());
        assertTrue(Math.abs(top2.centerY() - top1.centerY()) > 10);
        // Both images move by the same offset.
        assertEquals(top2.left - top1.left, bottom2.left - bottom1.left, 0.01f);
        assertEquals(top2.top - top1.top, bottom2.top - bottom1.top, 0.01f);
        // A pan is not a tap, so it costs no life.
        assertEquals(0, game.level.mistakes);

        // the zoomed difference is still found where it is shown
        tapSpot(game, 0, 1);
        assertEquals(1, game.level.score);
        assertEquals(0, game.level.mistakes);
    }

    @Test
    public void theTutorialHandStepsThroughTheFirstLevel() throws Exception {
        // No returningPlayer call here, so the tutorial runs.
        MainActivity activity = startOnMain();
        CompareImagesFragment game = open(activity, "1");
        assertEquals(0, game.tutorialController.step);
        assertTrue(Player.find("tutorial_hand_1").isShown());
        // Lives stay hidden during the tutorial.
        assertFalse(game.livesMarker.isShown());

        miss(game);
        // A miss costs nothing during the tutorial.
        assertEquals(0, game.level.mistakes);
        Player.click("hint_button");
        // A hint asked for too early is refused with a toast and spends nothing.
        assertEquals(activity.getString(R.string.tutorial_hint_error), ShadowToast.getTextOfLatestToast());
        assertEquals(3, game.getHintManager().getHintsCounter());

        tapSpot(game, 0, 0);
        // After the first find and a 2 s settle the tutorial is at step 2.
        Player.settle(2000);
        assertEquals(2, game.tutorialController.step);
        tapSpot(game, 1, 1);
        assertEquals(3, game.tutorialController.step);
        // step 3 points at the hint button: the hint it asks for is free and ends the tutorial
        Player.click("hint_button");
        assertFalse(game.tutorialController.isInProgress());
        // The hint at step 3 is free: the counter stays at 3 and the tutorial ends.
        assertEquals(3, game.getHintManager().getHintsCounter());
        assertTrue(game.livesMarker.isShown());
        miss(game);
        // Once the tutorial ends, misses cost lives again.
        assertEquals(1, game.level.mistakes);
        // The end of the tutorial clears first_play.
        assertFalse(activity.settings.isFirstPlay());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void aTapFindsAnUnfoundDifferenceOnEitherImageOnlyOnceAndCostsALifeElsewhereInAnImage() throws Exception {
        MainActivity activity = startOnMain();
        returningPlayer(activity);
        CompareImagesFragment game = open(activity, "4");
        int id = game.level.id;
        // The app's sound pool, cast so Robolectric's shadow can report which raw sounds were
        // played.
        SoundPool sounds = (SoundPool) activity.soundManager.soundPool.pool;

        tapSpot(game, 1, 2);
        assertEquals(1, game.level.score);
        // The find on the bottom image sets the flag on the top image's copy too: both images
        // share found state.
        assertEquals(1, game.diffImages[0].diffs.get(2).flags);
        assertEquals(1, foundInProvider(activity, id));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.hit));
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.miss));

        // the same difference again, on the other image: nothing happens
        tapSpot(game, 0, 2);
        assertEquals(1, game.level.score);
        assertEquals(0, game.level.mistakes);

        // outside both images: nothing happens
        Player.tap(game.imagesContainer, 10, game.imagesContainer.getHeight() + 40);
        Player.settle(1000);
        assertEquals(0, game.level.mistakes);
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.miss));

        // elsewhere in an image: a life
        miss(game);
        assertEquals(1, game.level.score);
        assertEquals(1, game.level.mistakes);
        assertEquals(1, main(activity, 4).mistakes);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.miss));
        // A miss adds a mistake and a miss sound but leaves the found rows as they were.
        assertEquals(1, foundInProvider(activity, id));
    }

    @Test
    public void starsFollowTheTimeTakenAgainstTheLevelsAverage() throws Exception {
        MainActivity activity = startOnMain();
        returningPlayer(activity);
        // levels in progress: 30 s already played against a 10 s average, 110 s against 100 s
        ContentValues slow = new ContentValues();
        slow.put("average_time_score", 10);
        slow.put("time_spent", 30);
        update(activity, slow, "chapter_id = ? AND order_id = ?", "1", "5");
        ContentValues near = new ContentValues();
        near.put("average_time_score", 100);
        near.put("time_spent", 110);
        update(activity, near, "chapter_id = ? AND order_id = ?", "1", "6");
        // Switches tabs away and back, so the Main grid is shown again after the provider writes.
        Player.click("daily_levels");
        Player.click("main");

        CompareImagesFragment game = open(activity, "5");
        for (int spot = 0; spot < 4; spot++) tapSpot(game, 0, spot);
        Player.settle(4000);
        // Three times the average gives 1 star (bronze), and topTimeScore saves it.
        assertEquals(1, shownStars(game.gameOverPopup));
        assertEquals(R.drawable.score_star_bronze, drawable(game.starImages[0]));
        assertEquals(1, main(activity, 5).topTimeScore);

        Player.click("game_over_next");
        Player.settle(2000);
        assertEquals(6, game.level.number);
        for (int spot = 0; spot < 4; spot++) tapSpot(game, 1, spot);
        Player.settle(4000);
        // 110 s against a 100 s average gives 2 stars (silver), compared with 3 gold on the first
        // test's fresh level 1.
        assertEquals(2, shownStars(game.gameOverPopup));
        assertEquals(R.drawable.score_star_silver, drawable(game.starImages[0]));
        assertEquals(2, main(activity, 6).topTimeScore);

        Player.click("game_over_mainmenu");
        Player.settle(1000);
        // The picker tiles show the saved star counts.
        assertEquals(1, shownStars(tile("5")));
        assertEquals(2, shownStars(tile("6")));
    }

    @Test
    public void withNoHintsLeftAHintIsBoughtWithCoinsThenWithAVideo() throws Exception {
        MainActivity activity = startOnMain();
        returningPlayer(activity);
        CompareImagesFragment game = open(activity, "7");
        // The three clicks, with no settle between them, spend all 3 hints, and the hint manager
        // is left busy.
        for (int i = 0; i < 3; i++) {
            Player.click("hint_button");
        }
        assertEquals(0, game.getHintManager().getHintsCounter());
        assertTrue(game.getHintManager().busy);
        tapSpot(game, 0, 0);

        Player.click("hint_button");
        Player.settle(1000);
        // With no hints left a hint costs coins: 10 goes to 5, then to 0, marking spots 1 and 2 in
        // turn.
        assertEquals(5, activity.settings.getStartCoins());
        assertEquals(Collections.singleton(1), new HashSet<>(game.diffImages[0].highlightTarget));
        tapSpot(game, 0, 1);
        Player.click("hint_button");
        Player.settle(1000);
        assertEquals(0, activity.settings.getStartCoins());
        assertEquals(Collections.singleton(2), new HashSet<>(game.diffImages[0].highlightTarget));
        tapSpot(game, 0, 2);

        // too few coins: the rewarded video (the stand-in plays it through) earns the hint
        Player.click("hint_button");
        Player.settle(1000);
        // With 0 coins the video pays: the coins stay at 0 and spot 3 is marked.
        assertEquals(0, activity.settings.getStartCoins());
        assertEquals(Collections.singleton(3), new HashSet<>(game.diffImages[0].highlightTarget));
    }

    @Test
    public void aFirstCompletionUnlocksTheNextLockedLevelAndAfterEveryTenthTheSpecialOne() throws Exception {
        MainActivity activity = startOnMain();
        returningPlayer(activity);
        // levels not reached yet: 10 and 12, and the special level after 10
        ContentValues locked = new ContentValues();
        locked.put("locked", 1);
        update(activity, locked, "chapter_id = ? AND (order_id = ? OR order_id = ?)", "1", "10", "12");
        update(activity, locked, "chapter_id = ? AND order_id = ?", "2", "11");

        CompareImagesFragment game = open(activity, "1");
        for (int spot = 0; spot < 4; spot++) tapSpot(game, 0, spot);
        Player.settle(4000);
        // A first completion of level 1 unlocks level 10 and the chapter 2 special level. It also
        // stores 1 under new_special_unlock_id, and level 12 stays locked.
        assertEquals(0, main(activity, 10).locked);
        assertEquals(0, row(activity, "chapter_id = ? AND order_id = ?", "2", "11").locked);
        assertEquals(1, activity.settings.dailyPrefs.getLong("new_special_unlock_id", 0));
        assertEquals(1, main(activity, 12).locked);

        // playing it again is no first completion: 12 stays locked
        Player.click("game_over_mainmenu");
        Player.settle(1000);
        // Opening a completed level asks for confirmation first; button1 is the dialog's positive
        // button.
        tile("1").performClick();
        Player.settle(1000);
        Player.click("android:id/button1");
        Player.settle(2000);
        game = game(activity);
        // The replay starts from score 0.
        assertEquals(0, game.level.score);
        for (int spot = 0; spot < 4; spot++) tapSpot(game, 0, spot);
        Player.settle(4000);
        assertTrue(game.gameOverWin);
        // Winning the replay unlocks nothing: level 12 stays locked.
        assertEquals(1, main(activity, 12).locked);
    }
}
