/*
 * Shows a two-column grid of the shared static Utils.imageList in a RecyclerView. onCreateView
 * inflates fragment_gallery, then onViewCreated calls initView, which looks up the RecyclerView,
 * and setAdapter, which attaches a GridLayoutManager and a GalleryAdapter built from that list and
 * the fragment's context. setAdapter has to run after initView because it uses the field that
 * initView fills.
 */
package com.synomex.AdvanceCamera.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synomex.AdvanceCamera.adapter.GalleryAdapter;
import com.synomex.AdvanceCamera.utils.Utils;
import com.synomex.R;

public class GalleryFragment extends Fragment {


    private final static String TAG="GalleryFragment";
    /**
     * Stays null until initView runs, and setAdapter dereferences it, so the order in
     * onViewCreated matters.
     */
    private RecyclerView mGalleryRecyclerview=null;
    private GalleryAdapter mGalleryAdapter;

    public GalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "onCreate: " );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
        setAdapter();
    }

    private void initView(@NonNull View view) {
        mGalleryRecyclerview=view.findViewById(R.id.recyclerviewGallery);
    }

    /**
     * requireContext() throws if the fragment is not attached, and this private method is called
     * only from onViewCreated.
     */
    private void setAdapter() {
        mGalleryRecyclerview.setLayoutManager(new GridLayoutManager(requireContext(),2));
        mGalleryAdapter=new GalleryAdapter(Utils.imageList,requireContext());
        mGalleryRecyclerview.setAdapter(mGalleryAdapter);

    }


}
