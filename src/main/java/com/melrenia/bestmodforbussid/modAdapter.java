package com.melrenia.bestmodforbussid;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.google.gson.Gson;

import java.util.ArrayList;

/* buat adapter supaya bisa buat recycleView */
public class modAdapter extends RecyclerView.Adapter<modAdapter.ViewHolder>{

    int ItemPosition;
    /**
     * Keeps the caller's list reference without copying it, and getItemCount reads its size on
     * each call.
     */
    ArrayList<modModel> modModels;
    Context context;



    recycleClick recycleClick;

    /**
     * A new drawable is made on each onCreateViewHolder call and kept by that holder, so each
     * card has its own placeholder spinner.
     */
    CircularProgressDrawable circularProgressDrawable;

    /** Constructor
     *
     * @param data array mod models yang akan di render
     * @param recycleClick interface listener untuk saat klik dari item pada grid, ditambahkan callback untuk mengirim item yang dipilih
     */
    public modAdapter(ArrayList<modModel> data, recycleClick recycleClick) {

        this.modModels = data;
        this.recycleClick = recycleClick;
    }

    /*
     * Class ViewHolder.
     * Kelas yang terlibat pada Inisialisais CardView.
     *
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        /**
         * Holds the views of one item_mod card and turns a click on the whole card into a callback
         * carrying the mod as Gson JSON.
         */
        public ImageView imageView;
        public TextView textView;
        public CardView cardView;
        public CircularProgressDrawable circularProgressDrawable;
        private final Context context;

        @Override
        public void onClick(View view) {
            //ketika card di klik
            int position = getAdapterPosition();

            // NO_POSITION is returned while the item is being removed or a layout is pending. Such
            // clicks are ignored.
            if(position!=RecyclerView.NO_POSITION){
                modModel modModel = modModels.get(position);
                String jsonModModel = new Gson().toJson(modModel);
                recycleClick.recycleClick(jsonModModel);
            }
        }


        /**
         * Constructor from ViewHolder
         * @param context kontek untuk dijalankan pada adapter
         * @param itemView view untuk setiap card
         */
        public ViewHolder(Context context, View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);

            //buat inisiasi semua null id seperti tag kita
            //id findviewbyid di tambahkan R.id.
            imageView = itemView.findViewById(R.id.itemModImg);
            textView = itemView.findViewById(R.id.itemModTitle);
            cardView = itemView.findViewById(R.id.cardView);
            this.context = context;
            // The holder itself is the listener, so there is one listener per card rather than one
            // per bind.
            itemView.setOnClickListener(this);
        }
    }

    @Override
    public modAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //ambil kontek dan konvenanya ke layout inflate
        //menambahkan context pada resource item yang dibuat sebagai mod item
        final Context context = parent.getContext();
        // context is kept for onBindViewHolder, which RecyclerView only calls after a holder has
        // been created.
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);

        //expand custom layout
        final View modView = inflater.inflate(R.layout.item_mod, parent, false);

        //circular progress drawable untuk placeholder gambar
        //buat variable circlular progress
        circularProgressDrawable = new CircularProgressDrawable(context);

        //buat ujudin yang kita progressdrawable
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.setColorSchemeColors(context.getResources().getColor(R.color.blue1));
        circularProgressDrawable.start();

        //kembalikan hasil custom
        ViewHolder viewHolder = new ViewHolder(context, modView);
        viewHolder.circularProgressDrawable = circularProgressDrawable;
        return viewHolder;
    }

    /**
     * Binds the title and the first image URL. Every model needs at least one image URL, because
     * get(0) is called on the list.
     */
    @Override
    public void onBindViewHolder(modAdapter.ViewHolder viewHolder, int position) {
        //Berikut adalah tahapan pada method untum menangani ViewHolder
        // 1. take data dari arraylist sesuai position
        // 2. populate textview dengan data tersebut

        // buat model byu menangkap data array
        modModel modModel = modModels.get(position);

        // Set item views based on your views and data model
        String modImgUrl = modModel.imgUrlList.get(0);
        final ImageView modImg = viewHolder.imageView;
        TextView modTitle = viewHolder.textView;
        // The card's own spinner, started again in case an earlier load on this holder stopped it.
        CircularProgressDrawable circularProgressDrawable = viewHolder.circularProgressDrawable;
        circularProgressDrawable.start();

        // fitCenter with override(250,250) decodes the image to fit within 250 by 250 pixels,
        // keeping its aspect ratio. A 1000x500 image becomes 250x125.
        RequestOptions requestOptions = new RequestOptions().fitCenter().override(250,250);
        //load gambar dari url
        Glide.with(context).load(modImgUrl).placeholder(circularProgressDrawable).apply(requestOptions).listener(new RequestListener<Drawable>() {
            // Both callbacks return false so Glide still sets the loaded or failed result on the
            // view. They only stop the spinner.
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                //hentikan progress jika load gagal
                circularProgressDrawable.stop();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                //hentikan progress jika gambar sudah siap
                circularProgressDrawable.stop();
                return false;
            }
        }).into(modImg);
        modTitle.setText(modModel.title);

    }

    @Override
    public int getItemCount() {
        return modModels.size();
    }

}
