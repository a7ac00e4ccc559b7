/*
 * Checks the mod details screen against the saved stub list. The screen opens with the mod as Gson
 * JSON, shows its title, size, date, images and livery buttons, starts the image and livery
 * screens, and enqueues downloads whose records are saved. A poller posts DownloadManager progress
 * to the main looper, so after changing a request's status the tests idle the looper until the
 * screen shows the new state: downloaded, a progress percent, or failed, including after the
 * request is removed.
 */
package com.melrenia.bestmodforbussid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ModDetailsActivityTest {

    /**
     * Idling after setup lets work posted during creation run before the test reads the views.
     */
    private static ModDetailsActivity open(modModel mod) {
        Intent intent = new Intent().putExtra("jsonModModel", new Gson().toJson(mod));
        ModDetailsActivity activity = Robolectric.buildActivity(ModDetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps download; returns DownloadManager's record of the request it enqueued. */
    private static ShadowDownloadManager.ShadowRequest download(ModDetailsActivity activity) {
        activity.findViewById(R.id.modDetailDownloadButton).performClick();
        ArrayList<singleDownloadNew> history = new dataAndPreferences(activity).loadDownloadData();
        // The newest record is the last in the saved list, so its id names the request that was
        // just enqueued.
        singleDownloadNew saved = history.get(history.size() - 1);
        ShadowDownloadManager dm = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        return shadowOf(dm.getRequest(saved.downloadId));
    }

    /** Lets the progress poller's messages reach the screen until done holds, or five seconds pass. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Each sleep gives the poller's thread time to post, and each idle runs what it posted;
        // 500 rounds of 10 ms give the five-second limit.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String status(ModDetailsActivity activity) {
        return ((TextView) activity.findViewById(R.id.downloadStatus)).getText().toString();
    }

    @Test
    public void showsTheModDownloadsItAndShowsItDownloadedWhenReopened() throws Exception {
        // Index 2 of the stub list is the Tanker Truck, with two images and one livery.
        modModel mod = ModListServer.saveModList().get(2);
        ModDetailsActivity activity = open(mod);
        ShadowActivity shadow = shadowOf(activity);

        assertEquals("Tanker Truck", ((TextView) activity.findViewById(R.id.modDetailTitle)).getText().toString());
        // Size and creation date share one text view, split by a newline, with the date as day,
        // full month and year.
        assertEquals("Size: 14 MB\ncreated on: 13 April 2023", ((TextView) activity.findViewById(R.id.downloadSize)).getText().toString());
        // The ad frame holds exactly one child view.
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.adFrameLayout)).getChildCount());
        LinearLayout images = activity.findViewById(R.id.imageContainer);
        assertEquals(2, images.getChildCount());
        images.getChildAt(1).performClick();
        Intent image = shadow.getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), image.getComponent().getClassName());
        // Tapping an image opens the viewer with that image's url.
        assertEquals(mod.imgUrlList.get(1), image.getStringExtra("url"));

        LinearLayout liveries = activity.findViewById(R.id.livery_view);
        assertEquals(1, liveries.getChildCount());
        Button livery = (Button) liveries.getChildAt(0);
        // Livery buttons count from 1, while the liveryInt extra counts from 0.
        assertEquals("View livery 1", livery.getText().toString());
        livery.performClick();
        Intent liveryIntent = shadow.getNextStartedActivity();
        assertEquals(LiveryDownload.class.getName(), liveryIntent.getComponent().getClassName());
        assertEquals(mod.liveryList.get(0), liveryIntent.getStringExtra("url"));
        assertEquals(mod.fileName, liveryIntent.getStringExtra("liveryName"));
        assertEquals(0, liveryIntent.getIntExtra("liveryInt", -1));
        // Running the livery screen from the intent the button built saves a livery record before
        // the mod's own download, so the history then holds two records with the livery first.
        Robolectric.buildActivity(LiveryDownload.class, liveryIntent).setup().get()
                .findViewById(R.id.liveryDownloadButton).performClick();

        ShadowDownloadManager.ShadowRequest request = download(activity);
        assertEquals(mod.url, request.getUri().toString());
        ArrayList<singleDownloadNew> history = new dataAndPreferences(activity).loadDownloadData();
        assertEquals(2, history.size());
        assertTrue(history.get(0).isLivery);
        singleDownloadNew saved = history.get(1);
        assertEquals(mod.fileName, saved.fileName);
        assertFalse(saved.isLivery);
        // Once the poller sees the request succeed, the screen shows it downloaded and the button
        // offers a re-download.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        String downloaded = activity.getString(R.string.mod_downloaded);
        waitUntil(() -> status(activity).equals(downloaded));
        assertEquals(downloaded, status(activity));
        assertEquals("Re-download", ((Button) activity.findViewById(R.id.modDetailDownloadButton)).getText().toString());
        ShadowDownloadManager.ShadowRequest again = download(activity);
        // A second download sets the status back to the downloading text at once.
        assertEquals(activity.getString(R.string.downloading_state), status(activity));
        again.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitUntil(() -> status(activity).equals(downloaded));
        assertEquals(downloaded, status(activity));

        // Opening the screen anew for the same mod shows it as downloaded straight away.
        assertEquals(downloaded, status(open(mod)));

        shadow.clickMenuItem(R.id.downloadListButton);
        Intent list = shadow.getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), list.getComponent().getClassName());
        LinearLayout rows = Robolectric.buildActivity(DownloadActivity.class, list).setup().get().findViewById(R.id.scrollviewInside);
        HashSet<String> titles = new HashSet<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        // The list holds both records, the livery with its "livery: " prefix and _livery_1 suffix;
        // comparing sets ignores their order.
        assertEquals(new HashSet<>(Arrays.asList(mod.fileName, "livery: " + mod.fileName + "_livery_1")), titles);
        shadow.clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void followsProgressThenShowsAFailedOrRemovedDownload() throws Exception {
        ModDetailsActivity activity = open(ModListServer.saveModList().get(0));
        ProgressBar progressBar = activity.findViewById(R.id.modDetailProgressbar);
        ShadowDownloadManager.ShadowRequest request = download(activity);
        // 50 of 200 bytes is 25 percent, the value the progress bar must reach.
        request.setTotalSize(200);
        request.setBytesSoFar(50);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        waitUntil(() -> progressBar.getProgress() == 25);
        assertEquals(25, progressBar.getProgress());

        request.setStatus(DownloadManager.STATUS_FAILED);
        String failed = activity.getString(R.string.download_error);
        waitUntil(() -> status(activity).equals(failed));
        assertEquals(failed, status(activity));
        // A failed download resets the bar to zero.
        assertEquals(0, progressBar.getProgress());

        ModDetailsActivity removed = open(ModListServer.saveModList().get(1));
        download(removed);
        ((DownloadManager) removed.getSystemService(Context.DOWNLOAD_SERVICE)).remove(removed.modDownloadId);
        waitUntil(() -> status(removed).equals(failed));
        assertEquals(failed, status(removed));
    }
}
