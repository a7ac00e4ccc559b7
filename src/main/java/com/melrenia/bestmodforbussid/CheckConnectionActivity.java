/*
 * Shows a loading panel while a background fetch of the mod list runs, and checks the fetcher once
 * a second through a Handler until its JSON_test text appears. When it appears, the text is parsed
 * into modModel objects, stored through dataAndPreferences, and the next screen is opened. After
 * six empty checks, the loading panel is swapped for the offline panel. The fetcher, the check
 * count and both panels are fields shared by the runnable, the click handler and the helper
 * methods.
 */
package com.melrenia.bestmodforbussid;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Startup screen: fetches the mod list, polls for the result, saves the parsed models, then
 * opens NewHomeActivity. The retry button of the offline panel fetches again.
 */
public class CheckConnectionActivity extends AppCompatActivity {
    /**
     * Replaced as a whole by the parse result when the text arrives; this is the list saveData
     * stores.
     */
    ArrayList<modModel> modModels = new ArrayList<>();
    getJSON getJSONmod;
    /**
     * Fetched by startAsync, at start and on each retry; the JSON needs a top-level "mod" array.
     */
    String url = "https://raw.githubusercontent.com/example-user/modbussid/main/modlist.json", JSON_test;
    /**
     * Counts failed checks since the last startTest; runAgain gives up once it passes five.
     */
    int time;
    LinearLayout loading, noConnection;


    Handler handler = new Handler();
    /**
     * Each run reads whatever text the current fetcher holds so far; if the fetcher is null, the
     * run does nothing and no further check is scheduled.
     */
    Runnable test = new Runnable() {
        @Override
        public void run() {
            if(getJSONmod != null){
                JSON_test = getJSONmod.JSON_test;
                if (JSON_test!= null){
                    Log.i("connection","success");

                    modModels = JsonToModel(JSON_test);
                    saveData();


                    Intent intent = new Intent(CheckConnectionActivity.this, NewHomeActivity.class);
                    startActivity(intent);
                    stopTest();
                }else {
                    Log.i("connection","failed");
                    // A poll does not restart the fetch; it only schedules another look at the
                    // same getJSONmod. Only the retry button fetches again.
                    runAgain();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_connection);
        Button errorRetry = findViewById(R.id.homeButtonRetry);
        // The retry button starts a fresh fetch, then restarts polling with a fresh count.
        errorRetry.setOnClickListener(view -> {
            startAsync();
            startTest();
            noConnection.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        });

        // Assigned after the retry listener is set; the lambda reads these fields only when
        // clicked, which is after onCreate returns.
        loading = findViewById(R.id.loadingScreen);
        noConnection = findViewById(R.id.homeNoInternet);



        // The fetch is started before polling, so the first check, posted with no delay, already
        // finds a non-null getJSONmod.
        startAsync();
        startTest();
    }

    private void saveData(){
        dataAndPreferences dataAndPreferencesNew = new dataAndPreferences(this);
        dataAndPreferencesNew.saveModModels(modModels);
    }

    public void stopTest(){
        handler.removeCallbacksAndMessages(test);
    }
    public void runAgain(){
        // Trace: startTest zeroes time and checks at once. Failures one to five each schedule
        // another check a second later. The sixth failure makes time 6, so the offline panel
        // appears after six checks, about five seconds in.
        time++;
        if(time<=5){
            handler.postDelayed(test, 1000);
        }else {
            Toast.makeText(getApplicationContext(), "Unable to connect to network", Toast.LENGTH_LONG).show();
            loading.setVisibility(View.GONE);
            noConnection.setVisibility(View.VISIBLE);
            stopTest();
        }
    }
    public void startTest(){
        time = 0;
        handler.postDelayed(test, 0);
    }

    private void startAsync(){
        getJSONmod = new getJSON();
        getJSONmod.execute(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the top-level mod array. Each entry needs name, title, url, kategori, size,
     * created_on, livery and img_url, or a JSONException ends the loop and the models parsed
     * before that entry are returned. A missing key in the third entry yields two models, and
     * unparseable JSON yields an empty list.
     */
    public ArrayList<modModel> JsonToModel(String jsonText){
        ArrayList<modModel> parsedModels = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(jsonText);
            JSONArray jArray = obj.getJSONArray("mod");
            for (int i=0; i < jArray.length(); i++)
            {
                JSONObject oneModel = jArray.getJSONObject(i);
                modModel modData = new modModel();
                modData.fileName = oneModel.getString("name");
                modData.title = oneModel.getString("title");
                modData.url = oneModel.getString("url");
                modData.category = oneModel.getString("kategori");
                modData.size = oneModel.getString("size");
                String date = oneModel.getString("created_on");
                // The date must be two-digit day and month, then the year, separated by slashes.
                // If it does not match, the stack trace is printed and created_on is left unset,
                // while the rest of the model is still kept.
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                try {
                    modData.created_on = formatter.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Livery and image arrays are copied element by element as strings; an empty array
                // gives an empty list, not null.
                JSONArray arrModelLivery = oneModel.getJSONArray("livery");
                ArrayList<String> modelLivery = new ArrayList<>();
                if(arrModelLivery.length()>0){
                    for(int x = 0; x < arrModelLivery.length(); x++){
                        modelLivery.add(arrModelLivery.getString(x));
                    }
                }
                modData.liveryList = modelLivery;



                JSONArray arrayImage = oneModel.getJSONArray("img_url");
                ArrayList<String> modelImage = new ArrayList<>();
                if(arrayImage.length()>0){
                    for(int x = 0; x < arrayImage.length(); x++){
                        modelImage.add(arrayImage.getString(x));
                    }
                }
                modData.imgUrlList = modelImage;

                parsedModels.add(modData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parsedModels;
    }
}
