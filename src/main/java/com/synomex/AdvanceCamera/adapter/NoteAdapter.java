/*
 * Shows a list of drawable resource IDs as note images. It has the same structure as the gallery
 * adapter but uses a different row layout and image view. The list passed in is kept by reference
 * and read on every count and bind, so it must not be null.
 */
package com.synomex.AdvanceCamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synomex.R;

import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {
    private static final String TAG = "NoteAdapter";
    private List<Integer> listItem;
    private Context context;

    public NoteAdapter(List<Integer> listItems, Context context){
        listItem = listItems;
        this.context = context;
    }

    @NonNull
    @Override
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This local listItem is the inflated row view, and inside this method it hides the list
        // field of the same name.
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note, parent, false);
        return new NoteViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull NoteViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return listItem.size();
    }

    public class NoteViewHolder extends RecyclerView.ViewHolder{
        private ImageView mImageNote;

        public NoteViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageNote = itemView.findViewById(R.id.noteimage);

        }
        private void bind(int position){
            // Sets the image from the resource ID at this position; an empty list gives zero rows,
            // so bind is never reached.
            mImageNote.setImageResource(listItem.get(position));
        }
    }
}
