/*
 * Shows one mod, passed in as JSON through the intent extras, with its images, size, creation date
 * and livery links, and lets the user download its file through the system DownloadManager.
 * downloadMod enqueues the download, appends it to the stored download history, and queues a
 * polling task on a single-thread executor. That task queries DownloadManager in a loop and posts
 * progress, success or failure messages to a main-thread Handler, which updates the progress bar,
 * status text and button. On opening, the stored history is checked for a record with the same
 * file name: a finished download shows as downloaded, and a running one is polled again. Banner
 * and interstitial ads load once the Mobile Ads SDK has initialized, and onDestroy destroys the
 * banner and stops the poller.
 */
package com.melrenia.bestmodforbussid;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ModDetailsActivity extends AppCompatActivity {

    modModel modModel;
    Button downloadButton;
    DownloadManager dm;
    /**
     * Download id the poller queries on each pass. downloadMod sets it from enqueue, and
     * checkIfDownloadedOrRunning sets it when it finds a running download for this mod.
     */
    long modDownloadId;
    ProgressBar progressBar;
    TextView livery_title, statusTextView, downloadSizeTextView;
    LinearLayout livery_view, scrollViewParent;
    SharedPreferences sharedPreferences;

    /**
     * Stored download history, each record pairing a DownloadManager id with a file name. It is
     * replaced in onCreate and again in downloadMod.
     */
    ArrayList<singleDownloadNew> singleDownloadNewArrayList = new ArrayList<>();
    /**
     * Message codes for mainHandler. All three are nonzero, so a Message whose what keeps its
     * default of 0 matches none of them and is ignored.
     */
    private static final int UPDATE_DOWNLOAD_SUCCESSFUL = 3;
    private static final int UPDATE_DOWNLOAD_PROGRESS = 1;
    private static final int UPDATE_DOWNLOAD_FAILED = 2;

    dataAndPreferences dataAndPreferences;
    /**
     * Results of checkIfDownloadedOrRunning, which onCreate compares against to pick the starting
     * UI.
     */
    int STATUS_DOWNLOADED = 1, STATUS_DOWNLOADING = 2, STATUS_NONE = 0;

    FrameLayout adsFrameLayout;

    AdView adView;
    InterstitialAd mInterstitialAd;
    int deviceHeight, deviceWidth;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Opening the download list does not return true, so after DownloadActivity starts the
        // call still falls through to super.
        if (id == R.id.downloadListButton) {
            Intent intent = new Intent(ModDetailsActivity.this, DownloadActivity.class);
            startActivity(intent);
        }

        // The action bar's up arrow acts as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One worker thread, so at most one polling loop runs at a time. A second monitor task waits
     * in the queue until the first loop sees success or failure. Shut down when the screen is
     * destroyed.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Bound to the main looper, so messages posted by the worker thread are handled on the UI
     * thread, where views may be changed. Returning true marks every message as handled, including
     * ones that match no branch.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == UPDATE_DOWNLOAD_PROGRESS) {
                // arg1 carries a whole percentage from 0 to 100, computed by the poller.
                int progress = msg.arg1;
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
            } else if (msg.what == UPDATE_DOWNLOAD_FAILED) {
                // The poller always sets arg1 to 1 on failure; any other value leaves the UI
                // untouched.
                if (msg.arg1 == 1) {
                    if (statusTextView != null) {
                        statusTextView.setText(R.string.download_error);
                        Toast.makeText(ModDetailsActivity.this, "Download Failed!", Toast.LENGTH_LONG).show();
                        progressBar.setProgress(0);
                    }
                    // The poller's loop has ended; the executor stays up for a later download.
                    // Drops progress messages still queued behind this one, so they cannot
                    // overwrite the final state.
                    mainHandler.removeCallbacksAndMessages(null);
                }
            } else if (msg.what == UPDATE_DOWNLOAD_SUCCESSFUL) {
                // Hides the progress bar and makes the button clickable again as Re-download, so
                // the same mod can be fetched once more.
                updateUIDownloaded();
                Toast.makeText(ModDetailsActivity.this, "Mod has been downloaded!", Toast.LENGTH_LONG).show();
                // As on failure, the executor stays up, so Re-download is polled too.
                mainHandler.removeCallbacksAndMessages(null);
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_details);

        // requireNonNull throws if the activity's theme supplies no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Mod Details");
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        sharedPreferences = getApplicationContext().getSharedPreferences("bussidmod", MODE_PRIVATE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        deviceHeight = displayMetrics.heightPixels;
        deviceWidth = displayMetrics.widthPixels;

        LinearLayout l_imageView = findViewById(R.id.imageContainer);
        TextView modDetailTitle = findViewById(R.id.modDetailTitle);
        progressBar = findViewById(R.id.modDetailProgressbar);
        statusTextView = findViewById(R.id.downloadStatus);
        downloadSizeTextView = findViewById(R.id.downloadSize);
        livery_title = findViewById(R.id.liveryTitle);
        livery_view = findViewById(R.id.livery_view);
        downloadButton = findViewById(R.id.modDetailDownloadButton);
        // The button becomes unclickable before the download is enqueued, so repeated taps cannot
        // start parallel downloads; only updateUIDownloaded makes it clickable again. The
        // interstitial, if one has loaded, is shown after enqueueing, so the download runs behind
        // the ad.
        downloadButton.setOnClickListener(view -> {
            statusTextView.setText(R.string.downloading_state);
            progressBar.setVisibility(View.VISIBLE);
            downloadButton.setClickable(false);

            // When no mod arrived in the extras, a tap changes the UI but downloads nothing.
            if (modModel != null) {
                downloadMod(this, modModel.fileName, modModel.url);
                if (mInterstitialAd != null)
                    mInterstitialAd.show(this);
            }

        });

        dataAndPreferences = new dataAndPreferences(ModDetailsActivity.this);
        // Replaces the empty list with the stored history, which the download status check reads;
        // downloadMod reads it again before appending.
        singleDownloadNewArrayList = dataAndPreferences.loadDownloadData();


        adsFrameLayout = findViewById(R.id.adFrameLayout);

        MobileAds.initialize(this, status -> {
            loadInterstitialAds();
            loadAdaptiveBanner();
        });

        dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Gson gson = new Gson();

        Intent intent = getIntent();
        Bundle arguments = intent.getExtras();
        // Without extras, modModel stays null and none of the mod views are filled.
        if (arguments != null) {
            String jsonModModel = arguments.getString("jsonModModel");
            // The extra holds a Gson-serialized modModel. Its title, size, created_on, image URLs
            // and livery URLs fill the views below.
            modModel = gson.fromJson(jsonModModel, modModel.class);

            modDetailTitle.setText(modModel.title);
            // The date is shown as a two-digit day, the full English month name and a four-digit
            // year, whatever the device locale.
            DateFormat formatter = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);

            String dlSizeSetValue = modModel.getSize() + "\ncreated on: " + formatter.format(modModel.created_on);
            downloadSizeTextView.setText(dlSizeSetValue);
            downloadButton.setClickable(true);

            LayoutInflater inflater = LayoutInflater.from(this);
            // One inflated row per image URL. Each row loads its picture with Glide and, when
            // tapped, opens ImageViewerActivity with that URL. The URL is held in a per-iteration
            // local, so each listener keeps its own.
            for (int i = 0; i < modModel.imgUrlList.size(); i++) {
                View row = inflater.inflate(R.layout.image_view, l_imageView, false);
                ImageView imageViewRow = row.findViewById(R.id.image_view);

                String url = modModel.imgUrlList.get(i);
                Glide.with(this).load(url).into(imageViewRow);
                l_imageView.addView(row);

                imageViewRow.setOnClickListener(view -> {
                    Intent imageIntent = new Intent(ModDetailsActivity.this, ImageViewerActivity.class);
                    imageIntent.putExtra("url", url);
                    startActivity(imageIntent);
                });
            }

            // The livery heading is set only when there is at least one livery. Buttons are
            // numbered from 1, so index 0 reads "View livery 1".
            if (modModel.liveryList.size() > 0) {
                livery_title.setText(R.string.available_livery);
                ArrayList<String> liveryList = modModel.liveryList;
                for (int i = 0; i < liveryList.size(); i++) {
                    // Copied into an effectively final local so the click listener captures this
                    // iteration's index.
                    int liveryIndex = i;
                    View liveryRow = inflater.inflate(R.layout.livery_view, scrollViewParent, false);
                    Button downloadLivery = liveryRow.findViewById(R.id.downloadLiveryButton);
                    downloadLivery.setText("View livery " + (i + 1));

                    downloadLivery.setOnClickListener(view -> {
                        // LiveryDownload receives the livery URL, the mod's file name and the
                        // zero-based livery index.
                        Intent liveryIntent = new Intent(ModDetailsActivity.this, LiveryDownload.class);
                        liveryIntent.putExtra("url", liveryList.get(liveryIndex));
                        liveryIntent.putExtra("liveryName", modModel.fileName);
                        liveryIntent.putExtra("liveryInt", liveryIndex);
                        startActivity(liveryIntent);
                    });
                    livery_view.addView(liveryRow);
                }

            }

        }

        // The status check can run twice. The second call happens only when the first did not
        // report downloaded, and it queries DownloadManager again. When a running download is
        // found, its id is stored in modDownloadId, which the poller started next reads.
        if (checkIfDownloadedOrRunning() == STATUS_DOWNLOADED) {
            updateUIDownloaded();
        } else if (checkIfDownloadedOrRunning() == STATUS_DOWNLOADING) {
            updateUIRunning();
            monitorDownloadProgress();
        }
    }

    /**
     * Builds the banner in code, adds it to adsFrameLayout and requests an ad sized by getAdSize.
     * It is called from the MobileAds initialization callback, which can arrive after the screen
     * is gone; that is why onAdLoaded checks isDestroyed.
     */
    private void loadAdaptiveBanner() {
        adView = new AdView(this);
        adsFrameLayout.addView(adView);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

            }

            @Override
            public void onAdLoaded() {
                if (isDestroyed())
                    adView.destroy();
                super.onAdLoaded();
            }
        });

    }

    /**
     * Converts the screen width from pixels to density-independent pixels, the unit the anchored
     * adaptive size takes. For example, 1080 px at density 2.75 is 392.7, truncated to 392.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);


        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Stores a loaded interstitial in mInterstitialAd, which the download button shows if present.
     * The full-screen callback clears the field when the ad is shown or dismissed, so each loaded
     * ad is shown at most once. This file requests an interstitial only from the MobileAds
     * initialization callback.
     */
    private void loadInterstitialAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.i("ads", "interstitial failed to load");
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                super.onAdLoaded(interstitialAd);
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAd = null;
                        super.onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        mInterstitialAd = null;
                        super.onAdShowedFullScreenContent();
                    }
                });
            }
        });
    }

    /**
     * Enqueues the download, appends a record of it to the stored history and starts polling its
     * progress. modModel must already be set, because the record's thumbnail comes from its first
     * image URL.
     */
    public void downloadMod(Context context, String fileName, String modUrl) {

        Uri uri = Uri.parse(modUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        // saving the downloaded file to a BUSSID folder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    File.separator + "BUSSID" + File.separator + fileName);
        } else {

            File directory = new File(Environment.getExternalStorageDirectory() + File.separator + "BUSSID" + File.separator + "Mods" + File.separator);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + File.separator + "BUSSID" + File.separator + "Mods" + File.separator + fileName)));
        }

        // enqueue returns the id that both the history record and the poller use.
        modDownloadId = dm.enqueue(request);

        singleDownloadNew singleinfo = new singleDownloadNew(modDownloadId, fileName);
        // get(0) needs at least one image URL. An empty list throws here, after the download has
        // been enqueued but before it is recorded.
        singleinfo.ThumbnailUrl = modModel.imgUrlList.get(0);
        singleinfo.downloadTime = Calendar.getInstance().getTime();
        singleinfo.isLivery = false;
        // The history is read again, through a fresh dataAndPreferences, so records that another
        // screen saved since onCreate (such as a livery's) are kept.
        singleDownloadNewArrayList = new dataAndPreferences(context).loadDownloadData();
        singleDownloadNewArrayList.add(singleinfo);
        // Saved through the dataAndPreferences instance created in onCreate.
        dataAndPreferences.saveDownloadData(singleDownloadNewArrayList);

        monitorDownloadProgress();
    }

    /**
     * Queues one polling task. Once onDestroy has shut the executor down, this returns without
     * queuing, which avoids the RejectedExecutionException that execute throws on a shut-down
     * pool.
     */
    private void monitorDownloadProgress() {
        if (executor.isShutdown()) {
            return;
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean isDownloading = true;
                    // shutdownNow in onDestroy interrupts this thread and ends the loop.
                    while (isDownloading && !Thread.currentThread().isInterrupted()) {
                        DownloadManager.Query q = new DownloadManager.Query();
                        // The filter lists all five DownloadManager statuses, so a row for this id
                        // comes back whatever its state.
                        q.setFilterByStatus(DownloadManager.STATUS_FAILED | DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING);
                        q.setFilterById(modDownloadId);
                        Cursor cursor = dm.query(q);
                        // A fresh Message on each pass. Its what stays 0 when nothing below sets
                        // it (paused, pending, unknown total size, or no bytes yet), and the
                        // handler ignores such a message.
                        Message message = Message.obtain();

                        // An id that is no longer found (the download was removed) is reported
                        // as failed and ends the loop.
                        if (cursor.moveToFirst()) {
                            int statusCode = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                            switch (statusCode) {

                                case DownloadManager.STATUS_SUCCESSFUL:
                                    isDownloading = false;
                                    message.what = UPDATE_DOWNLOAD_SUCCESSFUL;
                                    message.arg1 = 1;
                                    break;
                                case DownloadManager.STATUS_PAUSED:
                                    break;
                                case DownloadManager.STATUS_PENDING:
                                    break;
                                case DownloadManager.STATUS_RUNNING:
                                    long totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                    // A total of 0 or less means the size is not yet known
                                    // (DownloadManager reports -1), so no progress is set.
                                    if (totalBytes > 0) {
                                        long downloadedBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                        if (downloadedBytes < 1)
                                            break;
                                        // Multiplying by 100 as a long before dividing keeps the
                                        // percentage from truncating to 0 and from overflowing an
                                        // int. For example, 2,500,000 of 10,000,000 bytes gives
                                        // 250,000,000 / 10,000,000 = 25.
                                        int progress = (int) ((downloadedBytes * 100L) / totalBytes);

                                        message.what = UPDATE_DOWNLOAD_PROGRESS;
                                        message.arg1 = progress;
                                    }
                                    break;
                                case DownloadManager.STATUS_FAILED:
                                    isDownloading = false;
                                    message.what = UPDATE_DOWNLOAD_FAILED;
                                    message.arg1 = 1;
                                    break;
                            }
                            // Sent for every status the cursor reports, including passes where
                            // what is still 0.
                            mainHandler.sendMessage(message);
                        } else {
                            isDownloading = false;
                            mainHandler.sendMessage(mainHandler.obtainMessage(UPDATE_DOWNLOAD_FAILED, 1, 0));
                        }
                        // The cursor is closed on each pass, whichever branch ran.
                        cursor.close();
                    }
                }
            });
        }
    }

    /**
     * Scans the stored history for records with this mod's file name and returns the state of the
     * first one that DownloadManager reports as successful or running. Records whose row is gone,
     * or that are pending, paused or failed, are skipped. The result is STATUS_NONE when no record
     * qualifies or the history is empty.
     */
    private int checkIfDownloadedOrRunning() {
        for (singleDownloadNew downloaded : singleDownloadNewArrayList) {
            if (!downloaded.fileName.equals(modModel.fileName)) continue;
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloaded.downloadId);

            // No status filter is set, so the row is returned whatever its state.
            Cursor cursor = dm.query(query);
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                cursor.close();
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    return STATUS_DOWNLOADED;
                } else if (status == DownloadManager.STATUS_RUNNING) {
                    // remember the running download so its progress can be monitored
                    modDownloadId = downloaded.downloadId;
                    return STATUS_DOWNLOADING;
                }
            } else {
                cursor.close();
            }

        }
        return STATUS_NONE;
    }


    /**
     * Shows a download found at start-up as in progress: the status text changes, and the button
     * is grayed and cannot be tapped.
     */
    private void updateUIRunning() {
        statusTextView.setText(R.string.downloading_state);
        downloadButton.setClickable(false);
        downloadButton.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
    }

    /**
     * Reached both from the start-up check and from the success message.
     */
    private void updateUIDownloaded() {
        statusTextView.setText(R.string.mod_downloaded);
        progressBar.setVisibility(View.GONE);
        downloadButton.setClickable(true);
        downloadButton.setText("Re-download");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference so the interstitial is not held after the screen ends.
        if (mInterstitialAd != null)
            mInterstitialAd = null;
        // A banner that finishes loading after this point is destroyed by its own onAdLoaded check
        // instead.
        if (adView != null)
            adView.destroy();
        // Stops a progress poll that is still running, so it does not outlive the screen.
        executor.shutdownNow();
    }
}
