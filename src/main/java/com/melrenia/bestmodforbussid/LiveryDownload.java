package com.melrenia.bestmodforbussid;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows one livery of a mod and downloads it into the same BUSSID folder as the mods. The record
 * is saved with isLivery set, so the download list shows it as a livery.
 */
public class LiveryDownload extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livery_download);

        String url = getIntent().getStringExtra("url");
        // liveryInt is the livery's index; the button that opened this screen counts from 1.
        String fileName = getIntent().getStringExtra("liveryName") + "_livery_" + (getIntent().getIntExtra("liveryInt", 0) + 1);

        ImageView liveryImage = findViewById(R.id.liveryImage);
        Glide.with(this).load(url).into(liveryImage);

        Button downloadButton = findViewById(R.id.liveryDownloadButton);
        downloadButton.setOnClickListener(view -> {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    File.separator + "BUSSID" + File.separator + fileName);
            long downloadId = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);

            singleDownloadNew singleinfo = new singleDownloadNew(downloadId, fileName);
            singleinfo.ThumbnailUrl = url;
            singleinfo.downloadTime = Calendar.getInstance().getTime();
            singleinfo.isLivery = true;
            dataAndPreferences data = new dataAndPreferences(this);
            ArrayList<singleDownloadNew> downloads = data.loadDownloadData();
            downloads.add(singleinfo);
            data.saveDownloadData(downloads);

            downloadButton.setText(R.string.downloading_state);
            downloadButton.setClickable(false);
        });
    }
}
