/*
 * Hosts a two-page swipe view of ExperimentSettingsFragment, with page 0 in camera-settings mode
 * (type 2) and page 1 in picker mode (type 1). The tabs are built by hand from custom views, in
 * the same order as the pages. Swiping selects the matching tab, and tapping a tab moves the pager
 * by comparing the tab's displayed text with the gallery string.
 */
package com.raltero.testcpp.ui.setupOption;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bvgsoftwaregroup.eyetracker.R;
import com.google.android.material.tabs.TabLayout;
import com.raltero.testcpp.image.OrientationUtils;

public class SetupOptionActivity extends AppCompatActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation lock is applied before the layout is inflated.
        OrientationUtils.lockPortraitIfPhone(this);
        setContentView(R.layout.activity_setup_option);
        findViewById(R.id.back_view).setOnClickListener(this::onBackClicked);
        ViewPager viewPager = findViewById(R.id.settings_pager);
        viewPager.setAdapter(new SettingsPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.settings_tabs);
        // The tab order, new experiment first and gallery second, must match the page positions in
        // SettingsPagerAdapter.
        TabLayout.Tab newExperimentTab = tabLayout.newTab();
        LinearLayout customTabLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView textView = customTabLayout.findViewById(R.id.custom_text);
        textView.setText(R.string.new_experiment);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit, 0, 0 , 0);
        newExperimentTab.setCustomView(customTabLayout);
        tabLayout.addTab(newExperimentTab);
        TabLayout.Tab galleryTab = tabLayout.newTab();
        LinearLayout galleryTabLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView galleryTextView = galleryTabLayout.findViewById(R.id.custom_text);
        galleryTextView.setText(R.string.gallery);
        galleryTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gallery_tab, 0, 0, 0);
        galleryTab.setCustomView(galleryTabLayout);
        tabLayout.addTab(galleryTab);
        // Keeps the tab selection in step with pages changed by swiping.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.i("EventListFragment", "onTabSelected_title = " + tab.getText());
                String tabTitle = null;
                // The title comes from the custom view's text view, because these tabs are given
                // no text of their own.
                if (tab.getCustomView() != null && tab.getCustomView().findViewById(R.id.custom_text) != null && tab.getCustomView().findViewById(R.id.custom_text) instanceof TextView) {
                    String title = ((TextView)tab.getCustomView().findViewById(R.id.custom_text)).getText().toString();
                    tabTitle = title;
                }
                if (tabTitle != null) {
                    // The match is on the displayed text, the gallery string in any language.
                    viewPager.setCurrentItem(tabTitle.equals(getString(R.string.gallery)) ? 1 : 0);
                }
            }
        });
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so each
     * page's type is fixed when its fragment is first created.
     */
    private class SettingsPagerAdapter extends FragmentPagerAdapter {

        SettingsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Two pages, one per tab added in onCreate.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 1, the gallery tab, gets picker mode (type 1); position 0 gets
            // camera-settings mode (type 2).
            if (position == 1) {
                return ExperimentSettingsFragment.newInstance(1);
            } else {
                return ExperimentSettingsFragment.newInstance(2);
            }
        }
    }
}
