/*
 * Gets a tapped mod from the adapter as a JSON string.
 */
package com.melrenia.bestmodforbussid;

public interface recycleClick {
    void recycleClick(String mod);
}
