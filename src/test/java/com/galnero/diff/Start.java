package com.galnero.diff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of a start, not a test: starts the level server's stand-in and the app (MyApplication, then
 * MainActivity), runs the main looper and prints the texts on screen; clicks views by id name when asked.
 *
 *   mvn -B -q test -Dtest=Start [-Dstart.clicks=id1,id2]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Player.startServer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("== started");
        print();
        Player.settle(3000);
        System.out.println("== after the looper ran");
        print();
        for (String name : System.getProperty("start.clicks", "").split(",")) {
            if (name.isEmpty()) continue;
            System.out.println("== click " + name);
            Player.click(name);
            Player.settle(2000);
            print();
        }
        controller.pause().stop().destroy();
        Player.server.stop();
    }

    static void print() {
        for (String text : Player.texts()) System.out.println("  " + text);
    }
}
