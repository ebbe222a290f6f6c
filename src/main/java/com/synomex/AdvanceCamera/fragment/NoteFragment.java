/*
 * Shows the shared static Utils.imageList as a two-column grid through a NoteAdapter. The flow
 * matches the gallery screen: onCreateView inflates fragment_note, then onViewCreated finds the
 * RecyclerView in initView and wires the GridLayoutManager and adapter in setAdapter. The two
 * calls must stay in that order, because setAdapter reads the field that initView sets.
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

import com.synomex.AdvanceCamera.adapter.NoteAdapter;
import com.synomex.AdvanceCamera.utils.Utils;
import com.synomex.R;

public class NoteFragment extends Fragment{

    private final static String TAG="NoteFragment";
    /**
     * Null until initView assigns it, and setAdapter uses it without a check.
     */
    private RecyclerView mNoteRecyclerview=null;
    private NoteAdapter mNoteAdapter;

    public NoteFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "onCreate: ---" );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_note, container, false);
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        setAdapter();
    }

    private void initView(@NonNull View view) {
        mNoteRecyclerview=view.findViewById(R.id.recyclerviewNote);
    }

    /**
     * Both requireContext() calls need an attached fragment, which holds inside onViewCreated, the
     * only caller.
     */
    private void setAdapter() {
        mNoteRecyclerview.setLayoutManager(new GridLayoutManager(requireContext(),2));
        mNoteAdapter=new NoteAdapter(Utils.imageList,requireContext());
        mNoteRecyclerview.setAdapter(mNoteAdapter);

    }
}
