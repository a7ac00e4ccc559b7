/*
 * Checks the download list screen. Records are enqueued with Robolectric's DownloadManager, given
 * a status, and saved with dataAndPreferences; the screen built afterwards reads them back as one
 * row each. The test checks row order, titles, status texts and dates, that a mod row opens its
 * details while a livery row opens nothing, and that leaving the screen shuts down its executor.
 */
package com.melrenia.bestmodforbussid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    /**
     * Robolectric's DownloadManager for the test application; its shadow lets each request's
     * status be set by hand.
     */
    private final DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);

    /**
     * Enqueues a real request so the id exists in the DownloadManager, sets its status, and dates
     * the record on the given day of March 2024 at 10:30.
     */
    private singleDownloadNew record(String fileName, int day, boolean isLivery, int status) {
        long id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/" + fileName)));
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(status);
        singleDownloadNew download = new singleDownloadNew(id, fileName);
        Calendar time = Calendar.getInstance();
        time.set(2024, Calendar.MARCH, day, 10, 30);
        download.downloadTime = time.getTime();
        download.isLivery = isLivery;
        return download;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsDownloadsNewestFirstWithStatusAndOpensAModsDetails() throws Exception {
        ArrayList<modModel> mods = ModListServer.saveModList();
        ArrayList<singleDownloadNew> downloads = new ArrayList<>();
        // Records are saved out of date order (5th, 7th, 6th) so the screen's newest-first order
        // shows: the livery from the 7th, the paused mod from the 6th, then the finished mod from
        // the 5th.
        downloads.add(record(mods.get(0).fileName, 5, false, DownloadManager.STATUS_SUCCESSFUL));
        downloads.add(record("city_hatchback.bussid_livery_1", 7, true, DownloadManager.STATUS_FAILED));
        downloads.add(record(mods.get(1).fileName, 6, false, DownloadManager.STATUS_PAUSED));
        new dataAndPreferences(RuntimeEnvironment.getApplication()).saveDownloadData(downloads);

        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        DownloadActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        LinearLayout rows = activity.findViewById(R.id.scrollviewInside);

        assertEquals(3, rows.getChildCount());
        View livery = rows.getChildAt(0);
        // Livery rows get a "livery: " prefix, and a failed status shows the download_error text.
        assertEquals("livery: city_hatchback.bussid_livery_1", text(livery, R.id.title));
        assertEquals(activity.getString(R.string.download_error), text(livery, R.id.status));
        // The date reads as day, full month and year, then " - " and the time.
        assertTrue(text(livery, R.id.downloadDate).startsWith("07 March 2024 - "));
        assertEquals(mods.get(1).fileName, text(rows.getChildAt(1), R.id.title));
        // A paused download shows an empty status.
        assertEquals("", text(rows.getChildAt(1), R.id.status));
        View downloaded = rows.getChildAt(2);
        assertEquals(activity.getString(R.string.mod_downloaded), text(downloaded, R.id.status));

        livery.performClick();
        // Tapping a livery row starts no screen.
        assertNull(shadow.getNextStartedActivity());
        downloaded.performClick();
        Intent details = shadow.getNextStartedActivity();
        assertEquals(ModDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives a whole mod as Gson JSON under "jsonModModel"; here it is
        // the first mod, whose file name the finished row carries.
        assertEquals(mods.get(0).title, new Gson().fromJson(details.getStringExtra("jsonModModel"), modModel.class).title);

        shadow.clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        // Leaving the screen shuts down the executor that runs the download monitors.
        controller.destroy();
        // The executor field is private, so reflection is needed to read it.
        Field executor = DownloadActivity.class.getDeclaredField("executor");
        executor.setAccessible(true);
        assertTrue(((ExecutorService) executor.get(activity)).isShutdown());
    }
}
