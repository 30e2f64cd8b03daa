package com.galnero.diff;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import image.fetch.ImageLoader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import levelserver.LevelServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/** What the host and a player do: start the app against the level server's stand-in, let it run, look and touch. */
public final class Player {
    public static LevelServer server;
    /** The app of the last start: a test's first start ends what an earlier test's app left running. */
    private static Application lastApp;

    /** Starts the level server's stand-in (once) and points the app at it. */
    public static void startServer() throws Exception {
        if (RuntimeEnvironment.getApplication() != lastApp) {
            lastApp = RuntimeEnvironment.getApplication();
            endEarlierApp();
        }
        if (server == null) {
            server = LevelServer.start();
        }
        System.setProperty(ImageLoader.SERVER_PROPERTY, server.url());
        ShadowChoreographer.setPaused(true);
    }

    /**
     * The tests share one process, so an earlier test's app goes on with its downloads, and the tasks that store them
     * reach this test's level provider. As the end of its process would, its background tasks are let finish (for a
     * minute of real time at most) and their results, which wait for the main thread, are dropped.
     */
    static void endEarlierApp() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 60000; tasks.getActiveCount() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
        }
        Handler results = ReflectionHelpers.callStaticMethod(AsyncTask.class, "getMainHandler");
        results.removeCallbacksAndMessages(null);
    }

    /** Starts MyApplication's MainActivity; agrees to the first-run consent dialog when asked to. */
    public static ActivityController<MainActivity> start(boolean agree) throws Exception {
        startServer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(3000);
        if (agree && find("gdpr_agree") != null) {
            click("gdpr_agree");
        }
        return controller;
    }

    /** Lets the main looper and the app's worker threads run for about ms of app time. */
    public static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The root views of the windows on screen, the bottom one first. */
    public static View[] roots() {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        String[] names = global.getViewRootNames();
        View[] roots = new View[names.length];
        for (int i = 0; i < names.length; i++) roots[names.length - 1 - i] = global.getRootView(names[i]);
        for (View root : roots) {
            if (root.getWidth() == 0) {
                // not laid out yet: lay it out on the screen's size, as the first frame will
                int w = root.getResources().getDisplayMetrics().widthPixels, h = root.getResources().getDisplayMetrics().heightPixels;
                root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, w, h);
            }
        }
        return roots;
    }

    /** The shown view with this id name in the topmost window that has one, or null. */
    public static View find(String idName) {
        View[] roots = roots();
        for (int i = roots.length - 1; i >= 0; i--) {
            int id = roots[i].getResources().getIdentifier(idName, "id", roots[i].getContext().getPackageName());
            View v = id == 0 ? null : roots[i].findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    /** Clicks the view with this id name, as a finger would, and lets the app run. */
    public static void click(String idName) throws InterruptedException {
        View v = find(idName);
        if (v == null) throw new AssertionError("no view with id " + idName + " on screen");
        v.performClick();
        settle(1000);
    }

    /** Taps a view at a point in its own coordinates. */
    public static void tap(View view, float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(500);
    }

    /** The texts shown on screen, window by window, as "id: text" (id empty when the view has none of the app's). */
    public static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) if (root.isShown()) texts(root, texts);
        return texts;
    }

    private static void texts(View v, List<String> out) {
        if (!v.isShown() || v.getWidth() == 0) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = v.getId() == View.NO_ID || v.getId() >>> 24 != 0x7f ? "" : v.getResources().getResourceEntryName(v.getId());
            out.add(id + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
