/*
 * Shows a two-tab screen whose pages come from ViewpageAdapter in a ViewPager2. The page count is
 * the length of titles, and TabLayoutMediator labels each tab from the same array, so the pages
 * and the tab labels stay in step.
 */
package com.synomex.AdvanceCamera.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.synomex.AdvanceCamera.adapter.ViewpageAdapter;
import com.synomex.R;

public class GalleryNoteActivity extends AppCompatActivity {
    private TabLayout mTabLayout;
    private ViewPager2 mViewpager;
    private ViewpageAdapter mViewpageAdapter;
    /**
     * The length sets the page count passed to the adapter, and each entry labels the tab at the
     * same index.
     */
    private String[] titles = new String[]{"Gallery", "Note"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallerynote);
        initview();
    }

    private void initview() {
        mTabLayout = findViewById(R.id.tabMode);
        mViewpager = findViewById(R.id.viewpager);
        mViewpageAdapter = new ViewpageAdapter(this, titles.length);
        mViewpager.setAdapter(mViewpageAdapter);
        // attach() builds the tabs and keeps tab selection and page swipes in sync; without it the
        // TabLayout stays empty.
        new TabLayoutMediator(mTabLayout, mViewpager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(TabLayout.Tab tab, int position) {
                        // Indexes titles by page position, so the adapter must not report more
                        // pages than there are titles.
                        tab.setText(titles[position]);
                    }
                }
        ).attach();
    }
}
