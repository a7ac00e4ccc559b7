/*
 * Checks that ImageViewerActivity loads the image named by its "url" extra. A small PNG is written
 * to a temporary file and passed as a file URI, and the test waits for Glide to set a drawable on
 * the view.
 */
package com.melrenia.bestmodforbussid;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsTheImageAtTheUrlExtra() throws Exception {
        File image = folder.newFile("livery.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 20 by 10 bitmap is enough, since the test only checks that some drawable appears.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("url", image.toURI().toString());
        ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        ImageView imageView = activity.findViewById(R.id.image_view);

        // Glide decodes away from the main thread and posts the result, so the loop idles and
        // sleeps, up to 100 rounds of 50 ms or five seconds, until the drawable is set.
        for (int i = 0; i < 100 && imageView.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(imageView.getDrawable());
    }
}
