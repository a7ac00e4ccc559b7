package com.melrenia.bestmodforbussid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android would, with Robolectric as the host: serves stubs/modlist.json on
 * 127.0.0.1:8765, points CheckConnectionActivity's url at it, starts the manifest's launcher
 * activity, lets its fetch and poll run until it opens NewHomeActivity, then prints what the home
 * screen shows. Not part of the test run: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        HttpServer server = ModListServer.start(8765);
        try {
            CheckConnectionActivity launcher = launch(ModListServer.url(server));
            Intent next = null;
            for (int second = 0; second < 10 && next == null; second++) {
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                next = shadowOf(launcher).getNextStartedActivity();
            }
            if (next == null) {
                throw new AssertionError("the launcher did not open the home screen");
            }

            NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Banner:");
            for (modModel mod : home.bannerAdapter.modModels) {
                System.out.println("  " + mod.title + " (" + mod.created_on + ")");
            }
            printGrid("Car", home.carRecycleView);
            printGrid("Truck", home.truckRecycleview);
            printGrid("Buss", home.bussRecycleview);
            printGrid("Motor", home.motorcycleRecycleview);
            printGrid("Special", home.specialRecycleview);
        } finally {
            server.stop(0);
        }
    }

    /**
     * Creates and starts the manifest's MAIN/LAUNCHER activity, as Android does, with its url
     * pointed at the given address before it is created.
     */
    static CheckConnectionActivity launch(String url) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        CheckConnectionActivity activity = (CheckConnectionActivity) controller.get();
        activity.url = url;
        controller.setup();
        return activity;
    }

    private static void printGrid(String name, RecyclerView grid) {
        System.out.println(name + ":");
        for (String title : titles(grid)) {
            System.out.println("  " + title);
        }
    }

    /** The titles that a home-screen grid shows, in order. */
    static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.itemModTitle)).getText().toString());
        }
        return titles;
    }
}
