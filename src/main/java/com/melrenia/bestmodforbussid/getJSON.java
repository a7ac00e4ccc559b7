package com.melrenia.bestmodforbussid;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the text at strings[0] off the main thread. The result lands in JSON_test on the main
 * thread, or null when the request failed.
 */
public class getJSON extends AsyncTask<String, Void,String> {
    public String JSON_test;

    protected void onPreExecute(){
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try{
            //Create URL, //Create Stream, //Create String Builder
            //append url string to new url
            URL url = new URL(strings[0]);
            //open url connection - pakai connection bukan pake https
            urlConnection = (HttpURLConnection) url.openConnection();

            //time out 10 detik
            urlConnection.setConnectTimeout(10000);
            //pertama kali kita connect dengan url tersebut setelah kita connect baru kita dapat stream nya
            urlConnection.connect();
            // An HTTP error status makes getInputStream throw IOException, so the result is null.
            InputStream inputStream = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String line;
            // readLine drops line endings, so each line gets "\n" back. Non-empty output always
            // ends with one.
            while ((line = reader.readLine()) != null){
                builder.append(line).append("\n");
            }
            return builder.toString();
        }
        catch (IOException e){
            e.printStackTrace();

        }
        finally {
            // Both are released on success and on failure. On success the return value is already
            // built when this runs.
            if (urlConnection != null){
                urlConnection.disconnect();
            }
            if (reader != null){
                try{
                    reader.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    protected void onPostExecute(String result){
        super.onPostExecute(result);

        JSON_test = result;
    }}
