/*
 * Shares one AdLoader through a field exposed by a getter and a setter.
 */
package com.melrenia.bestmodforbussid;

import com.google.android.gms.ads.AdLoader;

public class nativeAdLoader {

    public AdLoader adLoader;
    public AdLoader getAdLoader(){
        return adLoader;
    }

    public void setAdLoader(AdLoader adLoader){
        this.adLoader = adLoader;
    }
}
