/*
 * Lists space names from SpaceNameModel entries as rows of text and reports row taps by position
 * to an optional listener. Each bind sets the click handler and the name text, puts a down arrow
 * on the first row only, and hides the separator view on the last row. Rows are recycled, so bind
 * resets the drawable and the separator visibility on every call instead of setting them only for
 * the special rows.
 */
package com.synomex.AdvanceCamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synomex.AdvanceCamera.interfaces.OnItemClickListener;
import com.synomex.AdvanceCamera.model.SpaceNameModel;
import com.synomex.R;

import java.util.List;

public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.AreaViewHolder> {

    private List<SpaceNameModel> areaList;
    private Context mContext;
    /**
     * Stays null when the two-argument constructor is used; the click handler checks for that.
     */
    private OnItemClickListener onItemClickListener;


    public AreaAdapter(Context context, List<SpaceNameModel> list, OnItemClickListener onItemClickListener){
        mContext = context;
        areaList = list;
        this.onItemClickListener=onItemClickListener;
    }

    public AreaAdapter(Context context, List<SpaceNameModel> list){
        mContext = context;
        areaList = list;
    }


    @NonNull
    @Override
    public AreaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, parent, false);
        return new AreaViewHolder(listItem);

    }

    @Override
    public void onBindViewHolder(@NonNull AreaViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return areaList == null ? 0 : areaList.size();
    }

    public class AreaViewHolder extends RecyclerView.ViewHolder {

        private TextView mAreaTextview;
        private View mView;

        public AreaViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView.findViewById(R.id.areaview);
            mAreaTextview = itemView.findViewById(R.id.textArea);

        }

        public void bind(int position){

            // A new listener is attached on each bind and replaces the one from an earlier bind of
            // this recycled view. It reports the position captured at bind time, not the adapter
            // position at tap time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // the two-argument constructor leaves no listener set
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            mAreaTextview.setText(areaList.get(position).getSpaceName());
            // Only the first row gets the down arrow; a recycled row bound elsewhere loses it. The
            // zero arguments leave the left, top and bottom drawables empty.
            if(position == 0){
                mAreaTextview.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_down_arrow,0);
            } else {
                mAreaTextview.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }
            // Hides the separator under the last row: with three areas, position 2 gets GONE and
            // positions 0 and 1 get VISIBLE. In a one-item list, position 0 is both first and
            // last, so it shows the arrow and no separator.
            if(position == areaList.size() - 1){
                mView.setVisibility(View.GONE);
            } else {
                mView.setVisibility(View.VISIBLE);
            }
        }
    }
}
