/*
 * Shows captured bitmaps as image thumbnails in a RecyclerView and forwards a tap on an image to
 * the listener's onImageClick with the row's current adapter position. The bitmap list is kept by
 * reference, so the count and the images reflect whatever that list holds when the RecyclerView
 * asks for them.
 */
package com.synomex.AdvanceCamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synomex.AdvanceCamera.interfaces.OnItemClickListener;
import com.synomex.R;

import java.util.ArrayList;

public class CameraImageAdapter extends RecyclerView.Adapter<CameraImageAdapter.CameraImageViewHolder> {

    private static final String TAG = "CameraImageAdapter";
    private ArrayList<Bitmap> bitmapArray;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public CameraImageAdapter(ArrayList<Bitmap> bitmaps, Context context,OnItemClickListener onItemClickListener){
        this.bitmapArray = bitmaps;
        this.context = context;
        this.onItemClickListener=onItemClickListener;
    }

    @NonNull
    @Override
    public CameraImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camera_capture, parent, false);
        return new CameraImageViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull CameraImageViewHolder holder, int position) {
        Log.e(TAG, "onBindViewHolder: "+position );
       holder.showImage(position);
    }

    @Override
    public int getItemCount() {
        // The bitmap list must not be null, because size() is called on it directly.
        return bitmapArray.size();
    }

    public class CameraImageViewHolder extends RecyclerView.ViewHolder{

        private ImageView cameraImage;

        public CameraImageViewHolder(@NonNull View itemView) {
            super(itemView);
            cameraImage = itemView.findViewById(R.id.imageViewCamera);
            // The listener is set once per holder rather than once per bind, so it reads
            // getAdapterPosition() at tap time and gets the row's current position, not the one it
            // was bound with.
            cameraImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION comes back while the row is being removed or its position awaits
                    // a layout pass, and the tap is then dropped. The listener from the
                    // constructor is called with no null check, so it has to be supplied.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemClickListener.onImageClick(getAdapterPosition());
                    }
                }
            });
        }

        private void showImage(int position){
            cameraImage.setImageBitmap(bitmapArray.get(position));

        }
    }
}
