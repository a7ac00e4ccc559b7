/*
 * Shows mod entries and native ads in one RecyclerView list. The constructor fills a single object
 * list with mods, and addAds later splices ads into fixed slots. Each entry's runtime type chooses
 * its view type, which picks the layout in onCreateViewHolder and the branch in onBindViewHolder.
 * A content row loads its first image with Glide behind a spinner, while an ad row styles a
 * TemplateView and attaches the ad. Tapping a content row turns its model into JSON with Gson and
 * hands it to the recycleClick callback. The context field is set only in onCreateViewHolder and
 * is read during binding.
 */
package com.melrenia.bestmodforbussid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;

import java.util.ArrayList;

public class modAdapterBig extends RecyclerView.Adapter <RecyclerView.ViewHolder> {

    /**
     * Holds both modModel and NativeAd entries, and a list index is the adapter position, so each
     * inserted ad moves every later mod down by one.
     */
    ArrayList<Object> objects = new ArrayList<>();
    CircularProgressDrawable circularProgressDrawable;
    Context context;
    /**
     * Any entry that is not a modModel is reported with this type.
     */
    private final int AD_TYPE = 1;
    final int CONTENT_TYPE = 2;
    recycleClick recycleClick;

    /**
     * Copies the elements into this adapter's own list, so later additions to modModels do not
     * appear here.
     */
    public modAdapterBig(ArrayList<modModel> modModels, recycleClick recycleClick) {
        objects.addAll(modModels);
        this.recycleClick = recycleClick;
    }

    public void addAds(ArrayList<NativeAd> ads){
        // Place one ad after every six content items
        for (int i = 0; i < ads.size(); i++){
            int adInterval = 7;
            // Ad i goes to index 7*i + 6, so two ads land at 6 and 13, each after six mods. Once
            // fewer than six mods are left for the next ad, it and the rest are not placed.
            if (adInterval * i + (adInterval-1) > objects.size()) break;
            objects.add(adInterval * i + (adInterval-1), ads.get(i));
        }
        // A full refresh is used because one insertion shifts every position after it.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // An entry that is null, or of any type other than modModel, falls through to AD_TYPE.
        if (objects.get(position) instanceof modModel){
            return CONTENT_TYPE;
        }else {
            return AD_TYPE;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Kept for binding, where it is used for Glide and for the ad's button colour.
        context = parent.getContext();
        // Each new holder replaces the shared spinner; a content holder keeps its own, so one row's
        // finished load does not stop another row's spinner.
        circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.setColorSchemeColors(context.getResources().getColor(R.color.blue1));
        circularProgressDrawable.start();

        if(viewType == AD_TYPE){
            View view = layoutInflater.inflate(R.layout.item_native, parent, false);
            return new NativeViewHolder(context, view);
        }else{
            View view = layoutInflater.inflate(R.layout.item_mod, parent, false);
            ViewHolder holder = new ViewHolder(context, view);
            // Only content holders get a spinner; ad holders never use one.
            holder.circularProgressDrawable = circularProgressDrawable;
            return holder;

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if(getItemViewType(i) == CONTENT_TYPE){
            ViewHolder vh = (ViewHolder) viewHolder;

            modModel currentItem = (modModel) objects.get(i);
            // Only the first image is shown, so imgUrlList must have at least one entry or get(0)
            // throws.
            String imgurl = currentItem.imgUrlList.get(0);
            ImageView imageView = vh.imageView;
            TextView textView = vh.textView;
            // The row's own spinner, started again in case an earlier load on this holder stopped it.
            CircularProgressDrawable circularProgressDrawable = vh.circularProgressDrawable;
            circularProgressDrawable.start();

            // With fitCenter, the image is scaled to fit inside 250 by 250 and keeps its aspect
            // ratio, so a 1000x500 source decodes to 250x125.
            int width = 250;
            int height = 250;

            RequestOptions requestOptions = new RequestOptions().fitCenter().override(width, height);

            // Both callbacks return false, so Glide still puts the result or the failure into the
            // view itself; the spinner is stopped in either case.
            Glide.with(context).load(imgurl).apply(requestOptions).placeholder(circularProgressDrawable).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    circularProgressDrawable.stop();
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    circularProgressDrawable.stop();
                    return false;
                }
            }).into(imageView);

            textView.setText(currentItem.title);

        }else{
            // The cast relies on getItemViewType, which sends every non-modModel entry here, so
            // each of them must be a NativeAd.
            NativeAd nativeAd = (NativeAd) objects.get(i);
            NativeViewHolder nativeViewHolder = (NativeViewHolder) viewHolder;
            TemplateView templateView = nativeViewHolder.templateView;
            // Makes sure a reused holder's template is shown before the ad is attached.
            templateView.setVisibility(View.VISIBLE);
            // The style is rebuilt on every bind: white background, black primary text and a
            // call-to-action in colorPrimary.
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).withPrimaryTextTypefaceColor(Color.BLACK).withCallToActionBackgroundColor(new ColorDrawable(context.getResources().getColor(R.color.colorPrimary))).build();
            templateView.setStyles(styles);
            templateView.setNativeAd(nativeAd);
        }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * This is an inner class, so a click can read the adapter's objects list and recycleClick
     * callback.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public ImageView imageView;
        public TextView textView;
        public CardView cardView;
        public CircularProgressDrawable circularProgressDrawable;
        private final Context context;

        public ViewHolder(Context context, @NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.itemModImg);
            textView = itemView.findViewById(R.id.itemModTitle);
            cardView = itemView.findViewById(R.id.cardView);

            this.context = context;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back when the item has been removed or the layout is still
            // pending, and such clicks are ignored.
            int position = getAdapterPosition();
            if(position != RecyclerView.NO_POSITION){
                // The cast holds because only content rows are built with this holder.
                modModel item = (modModel)objects.get(position);
                // The whole model's public fields go into the string, so the receiver gets the
                // full mod rather than just an id.
                Gson gson = new Gson();
                String modJsonObject = gson.toJson(item);
                recycleClick.recycleClick(modJsonObject);
            }
        }
    }

    public class NativeViewHolder extends RecyclerView.ViewHolder{
        private final Context context;
        public TemplateView templateView;

        public NativeViewHolder(Context context,@NonNull View itemView) {
            super(itemView);
            templateView = itemView.findViewById(R.id.native_template);

            this.context = context;

        }
    }


}
