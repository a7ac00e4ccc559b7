/*
 * A ProgressBar with two public text fields. The two-argument constructor sets name, which can
 * also be assigned afterwards; the other three constructors only pass their arguments to
 * ProgressBar.
 */
package com.melrenia.bestmodforbussid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CustomProgressBar extends ProgressBar {
    public String name, progress;


    public CustomProgressBar(Context context, String nama) {
        super(context);
        name = nama;

    }
    public CustomProgressBar(Context context) {
        super(context);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
