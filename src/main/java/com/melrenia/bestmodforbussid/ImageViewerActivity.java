package com.melrenia.bestmodforbussid;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Shows one image of a mod, at the "url" extra, full width.
 */
public class ImageViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view);
        ImageView imageView = findViewById(R.id.image_view);
        Glide.with(this).load(getIntent().getStringExtra("url")).into(imageView);
    }
}
