/*
 * Builds the download screen. Saved download records are loaded through dataAndPreferences, sorted
 * in reverse of their natural order, and each becomes one inflated row inside the scroll view.
 * Each row asks DownloadManager for the current status of its id and shows matching text, and rows
 * still running also get a background monitor. Monitors run on a one-thread executor and post
 * status messages to a main-thread Handler, which shuts the executor down once a download reports
 * failure or success. Tapping a mod row opens its details by matching the file name against the
 * saved models.
 */
package com.melrenia.bestmodforbussid;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadActivity extends AppCompatActivity {
    dataAndPreferences mdataAndPreferences;
    LinearLayout insideScroll;
    ArrayList<singleDownloadNew> downloadArrayList;
    DownloadManager dm;
    ArrayList<CustomProgressBar> customProgressBarArrayList = new ArrayList<>();
    /**
     * With one thread, monitors run one at a time in submission order; a second running download
     * is only polled after the first monitor ends.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);
    private static final int UPDATE_DOWNLOAD_PROGRESS    = 1;
    private static final int UPDATE_DOWNLOAD_FAILED      = 2;
    private static final int UPDATE_DOWNLOAD_SUCCESSFUL  = 3;

    /**
     * Only end states act here: a failed or successful message shuts the executor and drops
     * pending messages, while progress and other messages are consumed with no effect. Shutdown
     * still runs monitors already queued, and every monitor is queued inside onCreate before this
     * handler sees any message.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if(msg.what == UPDATE_DOWNLOAD_FAILED && msg.arg1 == 1){
                executor.shutdown();
                mainHandler.removeCallbacksAndMessages(null);
            }else if(msg.what == UPDATE_DOWNLOAD_SUCCESSFUL){
                executor.shutdown();
                mainHandler.removeCallbacksAndMessages(null);
            }
            return true;
        }
    });
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_no_d, menu);
        // onCreate hides the title, but this runs later, so the action bar ends up showing
        // Download.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Download");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        mdataAndPreferences = new dataAndPreferences(this);
        getData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the monitors, running and queued, so none keeps polling for a closed screen.
        executor.shutdownNow();
    }

    private void loadLayout() {
        insideScroll = findViewById(R.id.scrollviewInside);
        // Rows are added in the sorted order, so the first record is at the top.
        for (singleDownloadNew sdn:downloadArrayList){
            View downloadRow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.download_list, insideScroll, false);
            TextView title = downloadRow.findViewById(R.id.title);
            TextView status = downloadRow.findViewById(R.id.status);
            TextView date = downloadRow.findViewById(R.id.downloadDate);
            final CustomProgressBar customProgressBar = downloadRow.findViewById(R.id.downloadProgress);
            ImageView imageView_thumbnail = downloadRow.findViewById(R.id.cardViewThumbnail);

            long ID = sdn.downloadId;
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(ID);
            // A one-off status read; an id DownloadManager no longer knows returns no row, so the
            // status text stays as inflated.
            Cursor c = dm.query(q);
            if (c.moveToFirst()) {
                int status_file = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                switch (status_file) {
                    // Paused and pending rows only log, keeping the layout's default status text.
                    case DownloadManager.STATUS_PAUSED:
                        Log.i("status", "paused");
                        break;
                    case DownloadManager.STATUS_FAILED:
                        status.setText(R.string.download_error);
                        break;
                    case DownloadManager.STATUS_PENDING:
                        Log.i("status", "pending");
                        break;
                    // A running download with no bytes yet shows the error text rather than the
                    // downloading text; its monitor is queued either way.
                    case DownloadManager.STATUS_RUNNING:
                        monitorDownloadProgress(ID);
                        if(c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))!=0){
                            status.setText(R.string.downloading_state);
                        }else{
                            status.setText(R.string.download_error);
                        }
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        status.setText(R.string.mod_downloaded);
                        break;
                }
            }
            c.close();
            // Each bar carries its row's file name and is kept in customProgressBarArrayList in
            // row order.
            customProgressBar.name = sdn.fileName;


            customProgressBarArrayList.add(customProgressBar);
            // Rows without a thumbnail URL keep the image view as inflated.
            if(sdn.ThumbnailUrl!=null){
                Glide.with(getApplicationContext())
                        .load(sdn.ThumbnailUrl)
                        .centerCrop()
                        .into(imageView_thumbnail);
            }

            if(sdn.isLivery){
                title.setText("livery: "+sdn.fileName);
            }else{
                title.setText(sdn.fileName);
            }


            // Formats as day, full English month name and year, then hour and minute on a 12-hour
            // clock with no AM/PM marker.
            if (sdn.downloadTime != null) {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy - hh:mm", Locale.ENGLISH);
                date.setText(formatter.format(sdn.downloadTime));
            }
            downloadRow.setOnClickListener(view -> {
                // Livery rows do nothing when tapped. Other rows search every saved model for an
                // equal fileName and open ModDetailsActivity with that model as Gson JSON. The
                // loop does not stop at a match, so duplicate names open one screen each.
                if(sdn.isLivery){

                }else {
                    ArrayList<modModel> savedModels = mdataAndPreferences.loadModModels();
                    for (modModel model:savedModels){
                        if(model.fileName.equals(sdn.fileName)){
                            String jsonModModel = new Gson().toJson(model);
                            Intent intent = new Intent(DownloadActivity.this, ModDetailsActivity.class);
                            intent.putExtra("jsonModModel", jsonModModel);
                            startActivity(intent);

                        }
                    }
                }
            });
            insideScroll.addView(downloadRow);
        }
    }

    private void getData() {
        downloadArrayList = mdataAndPreferences.loadDownloadData();
        // reverseOrder uses singleDownloadNew's own comparison, so the records must be mutually
        // comparable; the layout is built only after sorting.
        Collections.sort(downloadArrayList, Collections.reverseOrder());

        loadLayout();
    }




    private void monitorDownloadProgress(long downloadID) {

        executor.execute(() -> {
            boolean isDownloadFinished = false;

            // The loop has no delay between queries. It ends on a failed or successful status, when
            // the id is no longer found, or when onDestroy's shutdownNow interrupts this thread.
            while (!isDownloadFinished && !Thread.currentThread().isInterrupted()) {
                DownloadManager.Query query = new DownloadManager.Query();
                // All five states are included, so this filter narrows nothing beyond the id
                // filter.
                query.setFilterByStatus(DownloadManager.STATUS_FAILED | DownloadManager.STATUS_PAUSED
                        | DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_RUNNING
                        | DownloadManager.STATUS_PENDING);
                query.setFilterById(downloadID);
                Cursor cursor = dm.query(query);

                // Message.obtain starts with what 0. Paused, pending or running rows without a
                // usable byte count therefore send a message the handler ignores.
                Message message = Message.obtain();

                if (cursor.moveToFirst()) {

                    switch (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {

                        // Failure and success both end the loop and set arg1 to 1, the value the
                        // handler checks on failure.
                        case DownloadManager.STATUS_FAILED:
                            isDownloadFinished  = true;
                            message.what        = UPDATE_DOWNLOAD_FAILED;
                            message.arg1        = 1;
                            break;

                        case DownloadManager.STATUS_PAUSED:
                            break;

                        case DownloadManager.STATUS_PENDING:
                            break;

                        case DownloadManager.STATUS_RUNNING:
                            final long totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            // A non-positive total, or no bytes downloaded yet, skips the progress
                            // update.
                            if (totalBytes > 0) {
                                final long downloadedBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                if(downloadedBytes>=1){
                                    // Whole percent, rounded down: 2,500,000 of 10,000,000 bytes
                                    // gives 250,000,000 / 10,000,000 = 25. Multiplying as long
                                    // keeps large files from overflowing before the division.
                                    final int progress  = (int) ((downloadedBytes * 100L) / totalBytes);
                                    message.what        = UPDATE_DOWNLOAD_PROGRESS;
                                    message.arg1        = progress;
                                }

                            }
                            break;

                        case DownloadManager.STATUS_SUCCESSFUL:
                            isDownloadFinished  = true;
                            message.what        = UPDATE_DOWNLOAD_SUCCESSFUL;
                            message.arg1        = 1;
                            break;
                    }

                    // Sent only when the query returns a row.
                    mainHandler.sendMessage(message);

                } else {
                    // An id that is no longer found ends the monitor without sending any message.
                    isDownloadFinished = true;
                }

                cursor.close();
            }
        });
    }
}
