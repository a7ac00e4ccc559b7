/*
 * Checks LiveryDownload's button. One tap must enqueue one DownloadManager request for the livery
 * url and append a record marked as a livery, with that url as its thumbnail.
 */
package com.melrenia.bestmodforbussid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LiveryDownloadTest {

    @Test
    public void downloadButtonEnqueuesTheLiveryAndSavesALiveryRecord() {
        String url = "http://127.0.0.1/liveries/bus_red.png";
        // liveryInt 1 is the second livery, so the file gets the suffix _livery_2.
        Intent intent = new Intent().putExtra("url", url).putExtra("liveryName", "bus.bussid").putExtra("liveryInt", 1);
        LiveryDownload activity = Robolectric.buildActivity(LiveryDownload.class, intent).setup().get();

        activity.findViewById(R.id.liveryDownloadButton).performClick();

        ShadowDownloadManager dm = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        ArrayList<singleDownloadNew> saved = new dataAndPreferences(activity).loadDownloadData();
        assertEquals(1, saved.size());
        singleDownloadNew livery = saved.get(0);
        assertTrue(livery.isLivery);
        assertEquals(url, livery.ThumbnailUrl);
        assertEquals("bus.bussid_livery_2", livery.fileName);
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(livery.downloadId));
        assertEquals(url, request.getUri().toString());
        // The destination is the public Downloads folder plus the separator-led "/BUSSID/" path,
        // which produces the double slash.
        assertTrue(request.getDestination().getPath().endsWith("Download//BUSSID/bus.bussid_livery_2"));
    }
}
