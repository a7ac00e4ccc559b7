/*
 * A ViewPager adapter that inflates one item_banner page per model. Each page shows the model's
 * first image, loaded by Glide behind a spinning placeholder, along with its title and created_on
 * text. Tapping a page serializes that model to JSON with Gson and hands it to the recycleClick
 * callback. Each page object is the inflated root view: instantiateItem adds it to the container
 * and destroyItem removes it.
 */
package com.melrenia.bestmodforbussid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Objects;

public class bannerAdapter extends PagerAdapter {
    Context context;
    LayoutInflater mLayoutInflater;
    ArrayList<modModel> modModels;
    /**
     * These fields are overwritten by every instantiateItem call, so they refer only to the last
     * page built; each page's text is set right after its lookup.
     */
    TextView itemModTitle;
    TextView itemModDate;
    recycleClick recycleClick;


    public bannerAdapter(Context context, ArrayList<modModel> modModels, recycleClick recycleClick){
        this.context=context;
        this.modModels = modModels;
        this.recycleClick = recycleClick;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return modModels.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object is the inflated root view itself, so identity comparison is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        modModel model = modModels.get(position);
        // Each model needs at least one image URL and a non-null created_on; the date is shown in
        // Date.toString's default format.
        String imageUrl = model.imgUrlList.get(0);
        String title = model.title;
        String createdOn = model.created_on.toString();



        View itemView = mLayoutInflater.inflate(R.layout.item_banner, container, false);
        final ImageView imageView = itemView.findViewById(R.id.itemModImg);
        itemModTitle = itemView.findViewById(R.id.itemModTitle);
        itemModDate = itemView.findViewById(R.id.itemModDate);

        //circular progress
        final CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.setColorSchemeColors(context.getResources().getColor(R.color.blue1));
        circularProgressDrawable.start();

        Glide.with(context).load(imageUrl).placeholder(circularProgressDrawable).into(imageView);
        itemModTitle.setText(title);
        itemModDate.setText(createdOn);


        // The adapter itself adds the page to the container before returning it.
        Objects.requireNonNull(container).addView(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured when the page is built and the model is looked up when the
                // page is clicked.
                modModel modModel = modModels.get(position);
                String jsonModModel = new Gson().toJson(modModel);
                recycleClick.recycleClick(jsonModModel);
            }
        });

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view returned by instantiateItem, cast here to LinearLayout as
        // item_banner's root.
        container.removeView((LinearLayout) object);
    }
}
