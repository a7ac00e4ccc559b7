/*
 * Builds the home screen from mod records cached in shared preferences. onCreate binds the views
 * and wires each category tile and "more" button to FilterViewActivity with a category filter. It
 * then calls loadData, which reads the cached list once into modModels. That list feeds a banner
 * pager of up to five items and one grid of up to four items per category. A tap on any banner
 * page or grid card opens ModDetailsActivity with that mod serialized as JSON. A native ad is
 * requested only after the ads SDK finishes initializing, and onDestroy releases whichever ad was
 * loaded.
 */
package com.melrenia.bestmodforbussid;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeActivity extends AppCompatActivity {

    private AdLoader adLoader;
    TemplateView templateView;
    DotsIndicator dotsIndicator;
    /**
     * Holds the last native ad shown so onDestroy can release it; it stays null if no ad arrived
     * before the activity ended.
     */
    NativeAd thisNativeAd;
    RecyclerView carRecycleView;
    RecyclerView truckRecycleview;
    RecyclerView bussRecycleview;
    RecyclerView motorcycleRecycleview;
    RecyclerView specialRecycleview;

    //array untuk semua json yang kita dapat
    ArrayList<modModel> modModels;

    /**
     * The "more" buttons and the tiles below open the same filtered list for their category.
     */
    Button bMoreCar;
    Button bMoreBuss;
    Button bMoreMoto;
    Button bMoreTruck;
    Button bMoreSpecial;

    LinearLayout carModAll;
    LinearLayout bussModAll;
    LinearLayout truckModAll;
    LinearLayout motorModAll;
    LinearLayout specialModAll;

    ViewPager viewPager;
    bannerAdapter bannerAdapter;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Only the download-list item starts an activity here, but every item, including that one, is
     * still passed to the superclass and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menu_id = item.getItemId();
        /* kalau di klik download listnya buka activity daftar download */
        if(menu_id == R.id.downloadListButton){
            startActivity(new Intent(NewHomeActivity.this,DownloadActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_home);

        //find semua id
        viewPager = findViewById(R.id.viewPager1);
        dotsIndicator = findViewById(R.id.dotsIndicator);
        carRecycleView = findViewById(R.id.carRecycleLayout);
        truckRecycleview = findViewById(R.id.truckRecycleLayout);
        bussRecycleview = findViewById(R.id.bussRecycleLayout);
        motorcycleRecycleview = findViewById(R.id.motorcycleRecycleLayout);
        specialRecycleview = findViewById(R.id.specialModRecycleLayout);

        bMoreCar = findViewById(R.id.buttonMoreCar);
        bMoreBuss = findViewById(R.id.buttonMoreBuss);
        bMoreMoto = findViewById(R.id.buttonMoreMoto);
        bMoreTruck = findViewById(R.id.buttonMoreTruck);
        bMoreSpecial = findViewById(R.id.buttonMoreSpecial);

        carModAll = findViewById(R.id.carModAll);
        bussModAll = findViewById(R.id.bussModAll);
        truckModAll = findViewById(R.id.truckModAll);
        motorModAll = findViewById(R.id.motorcycleModAll);
        specialModAll = findViewById(R.id.specialModAll);
        
        //kalau layout mod kita klik buka semua list mod sesuai mod pilihan
        createOnClikListener(carModAll, "car");
        // These five keys are the same strings loadGrid compares with modModel.category, so a
        // tile, its "more" button and its grid all refer to one category value.
        createOnClikListener(bussModAll, "buss");
        createOnClikListener(truckModAll, "truck");
        createOnClikListener(motorModAll, "motor");
        createOnClikListener(specialModAll, "special");

        //kalau button more kita klik buka semua list mod sesuai mod pilihan
        createButtonOnClikListener(bMoreCar, "car");
        createButtonOnClikListener(bMoreBuss, "buss");
        createButtonOnClikListener(bMoreTruck, "truck");
        createButtonOnClikListener(bMoreMoto, "motor");
        createButtonOnClikListener(bMoreSpecial, "special");


        templateView = findViewById(R.id.native_ad_layout);
        // loadData must run after the view lookups above, because loadBanner and loadGrid set
        // adapters on viewPager, dotsIndicator and the RecyclerViews found there.
        loadData();

        //untuk inisiasi iklan
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            // Requesting the ad only inside this callback means createNativeAd never runs before
            // the SDK reports that initialization is done.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                createNativeAd();
            }
        });
    }

    //untuk fungsi button more yang buka semua list untuk mod tipe tipe tertntu
    private void createOnClikListener( LinearLayout btn, String modType){
        // Each listener captures its own modType, which FilterViewActivity receives as the
        // "filter" extra.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewHomeActivity.this, FilterViewActivity.class);
                intent.putExtra("filter", modType);
                startActivity(intent);

            }
        });

    }

    /**
     * Behaves the same as createOnClikListener but takes a Button instead of a LinearLayout.
     */
    private void createButtonOnClikListener( Button btn, String modType){
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewHomeActivity.this, FilterViewActivity.class);
                intent.putExtra("filter", modType);
                startActivity(intent);

            }
        });

    }

    //function untuk input native ads
    void createNativeAd(){
        // Builds a loader for one native ad; templateView is made visible only in the success
        // callback below, and on failure nothing here changes it.
        AdLoader.Builder builder = new AdLoader.Builder(this,"ca-app-pub-0000000000000000/0000000000");
        adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                // An ad can arrive after the activity is gone; onDestroy has already run by then
                // and would never free it, so it is destroyed here and not stored.
                if(isDestroyed())
                {
                    nativeAd.destroy();
                    return;
                }
                thisNativeAd = nativeAd;
                Log.i("ads","native ad loaded");
                templateView.setVisibility(View.VISIBLE);
                // White background, black primary text, and a call-to-action button in the app's
                // colorPrimary.
                NativeTemplateStyle styles = new
                        NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).withPrimaryTextTypefaceColor(Color.BLACK).withCallToActionBackgroundColor(new ColorDrawable(getResources().getColor(R.color.colorPrimary))).build();
                templateView.setStyles(styles);
                templateView.setNativeAd(nativeAd);

            }
        }).withAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // A failed load is only passed to the superclass: there is no retry and
                // templateView is left unchanged.
                super.onAdFailedToLoad(adError);
            }
        }).build();

        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        // Only an ad that arrived before destruction is set here; ads arriving later are destroyed
        // in the load callback instead.
        if(thisNativeAd != null)
        {
            thisNativeAd.destroy();
            Log.i("ads","destroying ads");
        }
        super.onDestroy();
    }


    private void loadData(){
        //mulai dengan membuka shared prefrence untuk local data
        //di import mods yang sudah disimpan
        dataAndPreferences data = new dataAndPreferences(NewHomeActivity.this);

        // loadModModels returns an empty list when nothing is stored, and the banner and every
        // grid then get zero items.
        modModels = data.loadModModels();

        //load banner
        loadBanner();

        //load modmods grid
        loadGrid("car",carRecycleView);
        loadGrid("truck",truckRecycleview);
        loadGrid("buss",bussRecycleview);
        loadGrid("motor",motorcycleRecycleview);
        loadGrid("special",specialRecycleview);

    }

    private void loadBanner(){
        //masukin bannerdata ke views
        //supaya yang d render tidak terlalu banyak
        //hanya di load 5 data saja
        ArrayList<modModel> bannerView = new ArrayList<>();
        // Takes the first min(5, size) stored mods in order, for example 3 pages when 3 are stored
        // and the first 5 when 12 are stored.
        for(int i = 0; i<5 && i<modModels.size(); i++){
            bannerView.add(modModels.get(i));
        }

        // The callback gets the tapped model as Gson JSON, which is forwarded unchanged as the
        // "jsonModModel" extra.
        bannerAdapter = new bannerAdapter(this, bannerView, new recycleClick() {
            @Override
            public void recycleClick(String modModel) {
                Intent intent = new Intent(NewHomeActivity.this, ModDetailsActivity.class);
                intent.putExtra("jsonModModel", modModel);
                startActivity(intent);
            }
        });

        viewPager.setAdapter(bannerAdapter);
        // The indicator is attached after the adapter is set so its dot count matches the page
        // count.
        dotsIndicator.setViewPager(viewPager);

    }

    /**
     * Scans modModels in stored order and keeps the first four whose category equals the key
     * exactly, which is case-sensitive.
     */
    private void loadGrid(String category, RecyclerView recyclerView){
        ArrayList<modModel> recycleData = new ArrayList<>();
        //mod bisa berupa mobil, bus, truk, motor dan special
        int countItem = 0;
        for(int i = 0; i<modModels.size(); i++){
            if(countItem<4) {
                //check apakah tipe modnya sama atau tidak
                //kalau tidak sama di skip
                if(modModels.get(i).category.equals(category)){
                    //masukin mod model ke array list
                    recycleData.add(modModels.get(i));
                    countItem++;
                }
            }
            else{
                // Stops as soon as four matches are held; for example, with matches at indices 1,
                // 4, 6, 9 and 10, the count reaches 4 after index 9 and the loop breaks at index
                // 10.
                break;
            }

        }

        // Clicks follow the same path as the banner: the model is serialized to JSON and passed to
        // ModDetailsActivity.
        modAdapter adapter = new modAdapter(recycleData, new recycleClick() {
            @Override
            public void recycleClick(String modModel) {
                Intent intent = new Intent(NewHomeActivity.this, ModDetailsActivity.class);
                intent.putExtra("jsonModModel", modModel);
                startActivity(intent);
            }
        });

        //set recycleview ke gridlayout 2 column
        recyclerView.setHasFixedSize(true);
        // Two columns with vertical scrolling turned off, so the grid shows at most two rows of
        // two inside the scrolling page rather than scrolling by itself.
        recyclerView.setLayoutManager(new GridLayoutManager(this,2){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        //add adapter
        recyclerView.setAdapter(adapter);

    }




    /**
     * Expects an object with a "mod" array whose entries each need name, title, url, kategori,
     * size, created_on, livery and img_url. A missing key or wrong type throws JSONException into
     * the outer catch, which ends parsing. An entry is added only after it is fully read, so if
     * the third entry lacks "url", the first two are returned.
     */
    public ArrayList<modModel> JsonToModel(String jsonText){
        ArrayList<modModel> modModels = new ArrayList<>();
        try{
            JSONObject jsonObject = new JSONObject(jsonText);
            JSONArray modArray = jsonObject.getJSONArray("mod");
            for (int i = 0; i < modArray.length(); i++) {
                JSONObject modObject = modArray.getJSONObject(i);
                //set mod models
                modModel modData = new modModel();
                modData.fileName = modObject.getString("name");
                modData.title = modObject.getString("title");
                modData.url = modObject.getString("url");
                modData.category = modObject.getString("kategori");
                modData.size = modObject.getString("size");
                String dateString = modObject.getString("created_on");
                // Expects day/month/four-digit-year separated by slashes; if the string does not
                // parse, created_on is not assigned and the rest of the entry is still read.
                DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                try{
                    modData.created_on = sdf.parse(dateString);
                }
                catch (ParseException e){
                    e.printStackTrace();
                }
                //livery
                //check dulu kalau livery ada isinya
                ArrayList<String> liveryList = new ArrayList<>();
                JSONArray liveryJsonArray = modObject.getJSONArray("livery");
                // An empty livery array yields an empty list, never null; img_url below follows
                // the same rule.
                if(liveryJsonArray.length()>0){
                    for (int j = 0 ; j < liveryJsonArray.length(); j++){
                        liveryList.add(liveryJsonArray.getString(j));
                    }
                }
                modData.liveryList = liveryList;

                //assign image url
                ArrayList<String> imgUrlList = new ArrayList<>();
                JSONArray imgJsonArray = modObject.getJSONArray("img_url");
                if(imgJsonArray.length()>0){
                    for (int j = 0 ; j < imgJsonArray.length(); j++){
                        imgUrlList.add(imgJsonArray.getString(j));
                    }
                }
                modData.imgUrlList = imgUrlList;
                modModels.add(modData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns an empty list when jsonText is not a JSON object or has no "mod" array.
        return modModels;

    }
}
