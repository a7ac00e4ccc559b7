/*
 * Record of one download, made from its id and file name, and sorted by downloadTime.
 */
package com.melrenia.bestmodforbussid;

import java.util.Date;

public class singleDownloadNew implements Comparable<singleDownloadNew>{


    public long downloadId;
    public Date downloadTime;
    public Boolean isLivery;
    public String ThumbnailUrl;
    public String fileName;

    public Date getDownloadTime() {
        return downloadTime;
    }

    public singleDownloadNew(long downloadId, String fileName) {
        this.downloadId = downloadId;
        this.fileName = fileName;
    }


    @Override
    public int compareTo(singleDownloadNew singleDownloadNew) {
        // Earlier times sort first. The constructor leaves downloadTime null, so it must be set on
        // both objects before sorting.
        return downloadTime.compareTo(singleDownloadNew.getDownloadTime());
    }
}
