package com.galnero.diff;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import image.fetch.ImageLoader;
import levelserver.LevelServer;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The host's part of a start, not a test: starts the app (MyApplication, then MainActivity), runs the
 * main looper and prints the texts on screen; clicks views by id name when asked, printing after each.
 *
 *   mvn -B -q test -Dtest=Start [-Dstart.clicks=id1,id2]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        LevelServer server = LevelServer.start();
        System.setProperty(ImageLoader.SERVER_PROPERTY, server.url());
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("== started");
        print();
        settle();
        System.out.println("== after the looper ran");
        print();
        for (String name : System.getProperty("start.clicks", "").split(",")) {
            if (name.isEmpty()) continue;
            View v = find(name);
            if (v == null) throw new IllegalArgumentException("no view with id " + name + " on screen");
            System.out.println("== click " + name);
            v.performClick();
            settle();
            print();
        }
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Lets the main looper and the app's worker threads run for about five seconds of app time. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The views of every window on screen, bottom window first. */
    static View[] roots() {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        String[] names = global.getViewRootNames();
        View[] roots = new View[names.length];
        for (int i = 0; i < names.length; i++) roots[names.length - 1 - i] = global.getRootView(names[i]);
        return roots;
    }

    static View find(String idName) {
        View[] roots = roots();
        for (int i = roots.length - 1; i >= 0; i--) {
            int id = roots[i].getResources().getIdentifier(idName, "id", roots[i].getContext().getPackageName());
            View v = id == 0 ? null : roots[i].findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    static void print() {
        for (View root : roots()) {
            if (root.isShown()) {
                if (root.getWidth() == 0) {
                    // not laid out yet: lay it out on the screen's size, as the first frame will
                    int w = root.getResources().getDisplayMetrics().widthPixels, h = root.getResources().getDisplayMetrics().heightPixels;
                    root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                    root.layout(0, 0, w, h);
                }
                System.out.println(" [window " + root.getClass().getSimpleName() + "]");
                print(root);
            }
        }
    }

    static void print(View v) {
        if (!v.isShown() || v.getWidth() == 0) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = v.getId() == View.NO_ID || v.getId() >>> 24 != 0x7f ? "" : "#" + v.getResources().getResourceEntryName(v.getId());
            System.out.println("  " + v.getClass().getSimpleName() + id + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
