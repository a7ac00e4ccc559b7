/*
 * Public-field record for one mod, which the adapter shows and serialises to JSON.
 */
package com.melrenia.bestmodforbussid;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class modModel {

    public  String url, title, category, fileName, size;
    public Date created_on;
    public ArrayList<String> imgUrlList;
    public ArrayList<String> liveryList;
    public Boolean isAds = false;

    public modModel()
    {
    }

    /**
     * Assigns nothing, so every field stays null and isAds stays false.
     */
    public modModel(
            String url, String title, String category, ArrayList<String> imgUrlList, String size
    ) {
    }

    public String getSize(){
        return "Size: "+size;
    }

    public String getFileNameWithoutdot(){
        // Returns the text before the first literal dot: "bus.v2.zip" gives "bus". A null fileName
        // throws.
        return fileName.split(Pattern.quote("."))[0];
    }


}
