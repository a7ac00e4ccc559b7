/*
 * Checks the start screen with Robolectric against ModListServer's local copy of the mod list.
 * AppLauncher.launch points the launcher activity at the server's url before the activity is
 * created. Each test then waits on the activity's getJSONmod future for the fetch to end, and
 * advances the main looper's clock so the once-a-second poll can act on the result. One test
 * follows a good fetch to the home screen and the saved list; the other starts on a closed port,
 * expects the offline panel, then retries against a live server.
 */
package com.melrenia.bestmodforbussid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CheckConnectionActivityTest {

    /** Waits for the running fetch, then lets one more second of polling pass. */
    private static void finishFetchAndPoll(CheckConnectionActivity activity) throws Exception {
        // The future must be done before the looper is advanced, or the poll would find no result
        // yet; the ten-second limit makes a stuck fetch fail instead of hanging.
        activity.getJSONmod.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void fetchesParsesAndSavesTheListThenOpensHome() throws Exception {
        // Port 0 lets the server take any free port, so these tests do not depend on AppLauncher's
        // fixed port 8765.
        HttpServer server = ModListServer.start(0);
        try {
            CheckConnectionActivity activity = AppLauncher.launch(ModListServer.url(server));
            finishFetchAndPoll(activity);

            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(NewHomeActivity.class.getName(), next.getComponent().getClassName());
            ArrayList<modModel> saved = new dataAndPreferences(activity).loadModModels();
            // These values come from stubs/modlist.json: its first entry is a car with two
            // liveries and an 8 MB size, which getSize turns into "Size: 8 MB".
            assertEquals(12, saved.size());
            modModel first = saved.get(0);
            assertEquals("City Hatchback", first.title);
            assertEquals("car", first.category);
            assertEquals(2, first.liveryList.size());
            assertEquals("Size: 8 MB", first.getSize());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void showsOfflinePanelAfterSixPollsAndRetryFetchesAgain() throws Exception {
        // Starting and then stopping a server yields a port that was free a moment ago, so the
        // fetch meets a refused connection; the same port is reused below for the retry.
        HttpServer closed = ModListServer.start(0);
        int port = closed.getAddress().getPort();
        String url = ModListServer.url(closed);
        closed.stop(0);

        CheckConnectionActivity activity = AppLauncher.launch(url);
        activity.getJSONmod.get(10, TimeUnit.SECONDS);
        View loading = activity.findViewById(R.id.loadingScreen);
        View offline = activity.findViewById(R.id.homeNoInternet);
        // The first poll ran at start; four more seconds make five polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After five polls the offline panel is still hidden; the sixth poll, one second later,
        // shows it.
        assertEquals(View.GONE, offline.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("Unable to connect to network", ShadowToast.getTextOfLatestToast());
        // Nothing was started, so the failed fetch did not move on to the home screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Listening again on the same port makes the url the activity already holds reachable for
        // the retry.
        HttpServer server = ModListServer.start(port);
        try {
            activity.findViewById(R.id.homeButtonRetry).performClick();
            // The retry brings back the loading screen as soon as it is tapped, before its fetch
            // ends.
            assertEquals(View.VISIBLE, loading.getVisibility());
            finishFetchAndPoll(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(NewHomeActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            server.stop(0);
        }
    }
}
