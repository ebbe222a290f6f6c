/*
 * Supplies the pages of a ViewPager2: page 0 is a GalleryFragment, page 1 is a NoteFragment, and
 * the page count is the tab total the caller passes in.
 */
package com.synomex.AdvanceCamera.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.synomex.AdvanceCamera.fragment.GalleryFragment;
import com.synomex.AdvanceCamera.fragment.NoteFragment;

public class ViewpageAdapter extends FragmentStateAdapter {

    private int totalTab;

    public ViewpageAdapter(@NonNull FragmentActivity fragmentActivity, int totalTabs) {
        super(fragmentActivity);
        totalTab = totalTabs;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position){
            case 0:return new GalleryFragment();
            case 1:return new NoteFragment();
        }
        // Positions other than 0 and 1, which occur when totalTabs is above 2, also get a new
        // GalleryFragment.
        return new GalleryFragment();
    }

    @Override
    public int getItemCount() {
        return totalTab;
    }
}
