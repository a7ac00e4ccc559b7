/*
 * Wraps the app's default SharedPreferences. The download list and the mod list are stored there
 * as Gson JSON strings under fixed keys, and a reward expiry is stored as a formatted timestamp.
 * The load methods return empty lists when a key is absent. checkPremium compares the saved expiry
 * with the current time, and saveRewardedDate sets that expiry one minute ahead.
 */
package com.melrenia.bestmodforbussid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class dataAndPreferences {
    SharedPreferences sharedPreferences;
    Gson gson = new Gson();
    /**
     * This list lives on the instance, so each loadDownloadData call appends the stored entries
     * again; with 3 stored entries, a second call on the same object returns 6.
     */
    ArrayList<singleDownloadNew> downloadList = new ArrayList<>();

    public dataAndPreferences(Context context){
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public ArrayList<singleDownloadNew> loadDownloadData(){
        String downloadJSON = sharedPreferences.getString("downloadListNew","");
        // A missing key yields the empty default, so parsing is skipped and the list is returned
        // as is.
        if(!downloadJSON.equals("")){
            singleDownloadNew[] jsonDownloadList = gson.fromJson(downloadJSON,singleDownloadNew[].class);

            Collections.addAll(downloadList, jsonDownloadList);
        }
        return downloadList;
    }

    public void saveDownloadData(ArrayList<singleDownloadNew> data){
        //save download data
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The whole list replaces the previous value, and apply writes it asynchronously.
        editor.putString("downloadListNew",gson.toJson(data));
        editor.apply();
    }

    public ArrayList<modModel> loadModModels(){
        ArrayList<modModel> modModels = new ArrayList<>();
        String modModelsJson = sharedPreferences.getString("modModels","");
        if(!modModelsJson.equals("")){
            modModel[] modModelsArray = gson.fromJson(modModelsJson,modModel[].class);
            Collections.addAll(modModels,modModelsArray);
        }

        return modModels;
    }

    public void saveModModels(ArrayList<modModel> modModels){
        //push back into sharefprefrence
        SharedPreferences.Editor editor = sharedPreferences.edit();
        //save mod database
        editor.putString("modModels",gson.toJson(modModels));
        editor.apply();
    }

    public Boolean checkPremium(){
        // With no saved reward, the default is a fixed past timestamp, so checkPremium returns
        // false.
        String lastAdTime = sharedPreferences.getString("rewardedTime","1995-01-01 00:00:01");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA);
        try{
            Date date = dateFormat.parse(lastAdTime);
            Date currentTime = Calendar.getInstance().getTime();
            // Returns true only while the current time is strictly before the saved expiry; for
            // example, 30 seconds before expiry gives true, and at or after expiry gives false.
            if(currentTime.compareTo(date)<0){
                //if compare < 0 bearti waktu sekarang masih sebelum date
                //set pro menjadi true
                return true;
            }
            else{
                return false;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Also reached when the stored string fails to parse, so a malformed value counts as not
        // premium.
        return false;


    }

    public void saveRewardedDate(){
        //tambah waktu reward 1 menit dari sekarang
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Expiry is now plus one minute; the format below keeps whole seconds, so the stored time
        // drops any milliseconds.
        cal.add(Calendar.MINUTE, 1);
        Date toDate = cal.getTime();
        // Uses the same pattern and locale as checkPremium, so the stored string parses back
        // there.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA);
        String dateString = formatter.format(toDate);
        //set new data to shared prefrence
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("rewardedTime", dateString);
        editor.apply();
    }
}
