/*
 * Shows a list of comment strings in a RecyclerView, one editable text field per row with a
 * numbered caption beside it. onCreateViewHolder inflates the row layout, and the holder looks up
 * its two views once; onBindViewHolder passes the position to bind, which reads that entry from
 * the list given to the constructor. The list is kept by reference, so later changes to it show up
 * on the next bind.
 */
package com.synomex.AdvanceCamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synomex.R;

import java.util.List;

public class AnnotationsCommentAdapter extends RecyclerView.Adapter<AnnotationsCommentAdapter.AnnotationsViewHolder> {

    private List<String> mCommentList;
    private Context mContext;

    public AnnotationsCommentAdapter(Context context,List<String> cmmentlist){
        mContext = context;
        mCommentList = cmmentlist;
    }


    @NonNull
    @Override
    public AnnotationsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_annotation, parent, false);
        return new AnnotationsViewHolder(listItem);

    }

    @Override
    public void onBindViewHolder(@NonNull AnnotationsViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return mCommentList == null ? 0: mCommentList.size();
    }

    public class AnnotationsViewHolder extends RecyclerView.ViewHolder {

        private EditText mEditText;
        private TextView mCaptionText;

        public AnnotationsViewHolder(@NonNull View itemView) {
            super(itemView);
            mEditText = itemView.findViewById(R.id.editComment);
            mCaptionText = itemView.findViewById(R.id.captionTextNo);

        }

        private void bind(int position){
            mEditText.setText(mCommentList.get(position));
            // Captions are one-based: position 0 shows "1 ." and position 4 shows "5 .". The
            // numbers are added before the string is joined because evaluation runs left to right.
            mCaptionText.setText(position+1+" .");


        }
    }

}
