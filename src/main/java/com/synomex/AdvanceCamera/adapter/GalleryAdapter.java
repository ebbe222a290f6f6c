/*
 * Shows a list of drawable resource IDs as gallery images, one ImageView per row. The holder finds
 * its ImageView once, when it is created, and bind sets the image from the resource ID at the
 * bound position.
 */
package com.synomex.AdvanceCamera.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synomex.R;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    private static final String TAG = "GalleryAdapter";
    /**
     * Entries are resource IDs passed to setImageResource, not pixel data. The list must not be
     * null because getItemCount calls size() on it.
     */
    private List<Integer> listItem;
    private Context context;

    public GalleryAdapter(List<Integer> listItems, Context context){
        listItem = listItems;
        this.context = context;
    }

    @NonNull
    @Override
    public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This local listItem is the inflated row view, and inside this method it hides the field
        // of the same name.
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false);
        return new GalleryViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return listItem.size();
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder{

        private ImageView mImageGallery;

        public GalleryViewHolder(@NonNull View itemview){
            super(itemview);
            mImageGallery = itemview.findViewById(R.id.galleryImage);
        }

        private void bind(int position){
            Log.e(TAG, "bind: " );
            // The drawable is loaded again each time a row is bound, including when a recycled row
            // is rebound.
            mImageGallery.setImageResource(listItem.get(position));
        }
    }
}
