/*
 * Shows saved mods in a two-column grid, optionally limited to one category, and mixes in native
 * ads once they arrive. The category comes from the filter extra on first launch, or from the
 * saved state after recreation. Models are read through dataAndPreferences and handed to
 * modAdapterBig, whose view types decide which cells take one column or the full width. Ads are
 * requested only after MobileAds initializes; loaded ads collect in nativeAdArrayList, are given
 * to the adapter, and are destroyed with the activity.
 */
package com.melrenia.bestmodforbussid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.Objects;

public class FilterViewActivity extends AppCompatActivity {

    dataAndPreferences dataAndPreferences;
    ArrayList<NativeAd> nativeAdArrayList = new ArrayList<>();
    modAdapterBig modAdapterBig;
    ArrayList<modModel> modModels = new ArrayList<>();
    String filter;
    Context context;
    /**
     * Holds the AdLoader so the ad callbacks can ask whether more ads are still loading.
     */
    nativeAdLoader mNativeAdLoader;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Opens the download list, then still passes the item to the superclass.
        if(item.getItemId() == R.id.downloadListButton){
            startActivity(new Intent(this, DownloadActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_view);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        context = this.getApplicationContext();

        // A null filter, from missing extras or a missing key, means no filtering.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                filter = null;
            } else {
                filter= extras.getString("filter");
            }
        } else {
            filter= (String) savedInstanceState.getSerializable("filter");
        }
        // Ads are requested only from the initialization callback; the adapter those callbacks
        // feed is created by loadAndShowModel below.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                createNativeAds();
            }
        });
        dataAndPreferences = new dataAndPreferences(FilterViewActivity.this);

        loadAndShowModel();
    }
    private void createNativeAds() {

        mNativeAdLoader = new nativeAdLoader();

        AdLoader adLoader = new AdLoader.Builder(FilterViewActivity.this, "ca-app-pub-0000000000000000/0000000000")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // An ad that arrives after the activity is destroyed is released at once
                        // and not kept.
                        if (isDestroyed()) {
                            nativeAd.destroy();
                            return;
                        }
                        Log.i("ads", "native ad loaded");
                        nativeAdArrayList.add(nativeAd);
                        // While the loader is still fetching, ads only accumulate. Once it reports
                        // done, the whole list goes to the adapter in one call rather than one ad
                        // at a time.
                        if(!mNativeAdLoader.adLoader.isLoading()){
                            modAdapterBig.addAds(nativeAdArrayList);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load still hands over any ads that did arrive, once loading has
                        // finished; with none, the adapter is left as it is.
                        if(!mNativeAdLoader.adLoader.isLoading()&& nativeAdArrayList.size()>0 ){
                            modAdapterBig.addAds(nativeAdArrayList);
                        }
                        super.onAdFailedToLoad(loadAdError);
                    }
                })
                .build();

        // Requests up to four native ads in one call.
        adLoader.loadAds(new AdRequest.Builder().build(), 4);
        // The listeners read the loader through mNativeAdLoader, so it is stored here.
        mNativeAdLoader.setAdLoader(adLoader);

    }

    /**
     * Keeps the filter for onCreate when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("filter", filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each collected ad is destroyed; ads arriving later are handled by the isDestroyed check.
        for (NativeAd nativeAd : nativeAdArrayList) {
            nativeAd.destroy();
        }

    }


    private void loadAndShowModel(){
        modModels = dataAndPreferences.loadModModels();
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 12 scrolled-off item views ready for reuse without rebinding.
        recyclerView.setItemViewCacheSize(12);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        ArrayList<modModel> filteredModel = new ArrayList<>();
        // The category match is exact and case-sensitive through equals. With no filter, the
        // adapter gets the loaded list itself, not a copy.
        if(filter!=null){
            for(modModel mdl:modModels){
                if(mdl.category.equals(filter)){
                    filteredModel.add(mdl);
                }
            }
        }else {
            filteredModel = modModels;
        }
        // Clicks arrive as a model string and are forwarded as the jsonModModel extra, the same
        // key DownloadActivity uses for the details screen.
        modAdapterBig = new modAdapterBig(filteredModel, new recycleClick() {
            @Override
            public void recycleClick(String modModelString) {
                Intent detailsIntent = new Intent(FilterViewActivity.this, ModDetailsActivity.class);
                detailsIntent.putExtra("jsonModModel", modModelString);
                startActivity(detailsIntent);
            }

        });
        recyclerView.setAdapter(modAdapterBig);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // A mod row (CONTENT_TYPE) takes one column, so two sit side by side. Every other type,
            // such as an ad, takes the full width.
            @Override
            public int getSpanSize(int position) {
                // the span size depends on the view type
                if (modAdapterBig.getItemViewType(position) != modAdapterBig.CONTENT_TYPE)
                    return 2; // take 2 columns
                else
                    return 1; // take 1 column only
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
    }

}
