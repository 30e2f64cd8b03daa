package com.galnero.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.levels.LevelGridAdapter;
import com.gamma.find.diff.R;
import data.StagesContract;
import data.DiffsContract;
import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The level picker asks the level server for the next levels of a chapter and downloads their pictures. */
@RunWith(RobolectricTestRunner.class)
public class LevelDownloadTest {

    @Test
    public void nextLevelsArriveWithTheirPictures() throws Exception {
        MainActivity activity = Player.start(true).get();
        // a fresh install is at the end of its 10 bundled levels: the next 31 come from the server, their
        // pictures into the app's files
        waitFor(() -> count("chapter_id = 1 AND completed >= 0") == 41 && picturesIn(11, 41), 20);
        assertEquals(0, count("chapter_id = 1 AND image_nr > 41"));
        // with the differences the server gave (stubs/levelserver/levels.txt: "1 11 35 183 92 247 ...")
        assertEquals(stageId(1, 11) + ":35,183,92,247", firstDifference(1, 11));

        View tile = tile(11);
        assertEquals(View.GONE, tile.findViewById(R.id.lock_container).getVisibility());
        tile.performClick();
        Player.settle(2000);
        CompareImagesFragment game = (CompareImagesFragment) activity.getSupportFragmentManager().findFragmentByTag("compareimagesdd_");
        assertNotNull("the downloaded level opens", game);
        assertEquals(11, game.level.imageNr);
        assertNotNull("with its picture", game.leftBitmap);
    }

    @Test
    public void theNextLevelsComeWithin8LevelsOfTheEnd() throws Exception {
        ActivityController<MainActivity> game = Player.start(true);
        waitFor(() -> count("chapter_id = 1 AND completed >= 0") == 41 && picturesIn(11, 41), 20);
        // the player has opened the levels up to 32 of the 41 and starts the game again: not yet near the end
        unlockUpTo(32);
        game.pause().stop().destroy();
        game = Player.start(false);
        Player.settle(2000);
        assertEquals("nothing more is asked for", 0, count("chapter_id = 1 AND image_nr > 41"));

        unlockUpTo(33);
        game.pause().stop().destroy();
        Player.start(false);
        waitFor(() -> count("chapter_id = 1 AND image_nr > 41 AND completed >= 0") == 29 && picturesIn(42, 70), 20);
    }

    /** Issue 16: on a fresh install, the Journey tab's first picture shows on its tile once it has come, on the same visit. */
    @Test
    public void aJourneyPictureShowsOnItsTileWithoutLeavingTheTab() throws Exception {
        Player.start(true);
        Player.click("journey");
        Player.click("android:id/button1");
        RecyclerView list = (RecyclerView) Player.find("list");
        waitFor(() -> !list.getChildAt(0).findViewById(R.id.progress_loader).isShown()
                && ((ImageView) list.getChildAt(0).findViewById(R.id.item_image)).getDrawable() != null, 20);
    }

    /**
     * Lets the app run until the condition holds, for at most the given seconds of app time. The downloads and the
     * tasks that store them run on AsyncTask's threads in real time, which a busy machine stretches: the app's clock
     * stands still while they run or their results wait for the main thread (for a minute of real time at most), and
     * the condition is looked at once they are done.
     */
    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 60000;
        for (int step = 0; ; step++) {
            while ((tasks.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.getAsBoolean() || step == seconds * 20) break;
            Player.settle(50);
        }
        assertTrue("waited " + seconds + " s", condition.getAsBoolean());
    }

    /** The number of stored levels that match. */
    static int count(String selection) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(StagesContract.CONTENT_URI,
                new String[]{"_id"}, selection, null, null)) {
            return c.getCount();
        }
    }

    static int stageId(int chapter, int imageNr) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(StagesContract.CONTENT_URI,
                new String[]{"_id"}, "chapter_id = ? AND image_nr = ?", new String[]{"" + chapter, "" + imageNr}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** "stage:left,top,right,bottom" of a level's first difference. */
    static String firstDifference(int chapter, int imageNr) {
        int stage = stageId(chapter, imageNr);
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DiffsContract.CONTENT_URI,
                new String[]{"stage_id", "left_side", "top_side", "right_side", "bottom_side"}, "stage_id = ?",
                new String[]{"" + stage}, "_id ASC")) {
            return c.moveToFirst() ? c.getInt(0) + ":" + c.getInt(1) + "," + c.getInt(2) + "," + c.getInt(3) + "," + c.getInt(4) : "none";
        }
    }

    /** Whether both pictures of the main levels from..to are in the app's files. */
    static boolean picturesIn(int from, int to) {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "images");
        for (int i = from; i <= to; i++) {
            if (!new File(dir, "img_" + i + "_0.jpg").isFile() || !new File(dir, "img_" + i + "_1.png").isFile()) return false;
        }
        return true;
    }

    /** The player's progress: the main levels up to last are open. */
    static void unlockUpTo(int last) {
        ContentValues open = new ContentValues();
        open.put("locked", 0);
        RuntimeEnvironment.getApplication().getContentResolver().update(StagesContract.CONTENT_URI, open,
                "chapter_id = 1 AND image_nr <= ?", new String[]{"" + last});
    }

    /** The main list's tile of a level, scrolled into view. */
    static View tile(int number) throws InterruptedException {
        RecyclerView list = (RecyclerView) Player.find("list");
        Cursor c = ((LevelGridAdapter) list.getAdapter()).cursor;
        for (int p = 0; c.moveToPosition(p); p++) {
            if (c.getInt(c.getColumnIndex("chapter_id")) == 1 && c.getInt(c.getColumnIndex("image_nr")) == number) {
                list.scrollToPosition(p);
            }
        }
        // the choreographer is paused: lay the screen out as the next frame would
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Player.settle(500);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.item_number);
            if (text != null && text.getText().toString().equals("" + number)) return list.getChildAt(i);
        }
        throw new AssertionError("no tile " + number + " on screen");
    }

    /** The shown view with this text in the topmost window that has one, or null. */
    static View withText(String text) {
        View[] roots = Player.roots();
        for (int i = roots.length - 1; i >= 0; i--) {
            View v = withText(roots[i], text);
            if (v != null) return v;
        }
        return null;
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Stops the level server's stand-in; the next test's start gets a new one. */
    static void serverGone() {
        if (Player.server != null) {
            Player.server.stop();
            Player.server = null;
        }
    }
}
