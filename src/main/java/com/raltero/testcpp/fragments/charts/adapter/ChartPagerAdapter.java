/*
 * Supplies a fixed set of five pager pages: four chart and data views built from the same
 * gaze-sample list, plus a feedback form. The constructor fills two lists in step, and the pager
 * reads the count, titles and fragments from them by position.
 */
package com.raltero.testcpp.fragments.charts.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.raltero.testcpp.core.model.GazeSample;
import com.raltero.testcpp.pupil.view.BasicChartFragment;
import com.raltero.testcpp.pupil.view.BasicDataPupilFragment;
import com.raltero.testcpp.pupil.view.SpeedChartPupilFragment;
import com.raltero.testcpp.pupil.view.SpeedDataPupilFragment;
import com.raltero.testcpp.fragments.feedback.FeedbackFragment;

import java.util.ArrayList;
import java.util.List;

public class ChartPagerAdapter extends FragmentPagerAdapter {
    /**
     * Pages and titles are parallel lists, so index i of one matches index i of the other; only
     * addPage adds to them, and it always adds to both.
     */
    private List<Fragment> pages = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    public ChartPagerAdapter(FragmentManager fm, List<GazeSample> gazeSamples) {
        super(fm);
        addPage(SpeedChartPupilFragment.newInstance(gazeSamples), "Speed Chart");
        addPage(SpeedDataPupilFragment.newInstance(gazeSamples), "Speed Data");
        addPage(BasicChartFragment.newInstance(gazeSamples), "Basic Chart");
        addPage(BasicDataPupilFragment.newInstance(gazeSamples), "Basic Data");
        // Type 1 makes the feedback form hide its own top bar.
        addPage(FeedbackFragment.newInstance(1), "Feedback");
    }

    private void addPage(Fragment fragment, String title) {
        pages.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * A position outside 0 to 4 throws IndexOutOfBoundsException from the list.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Returns the instance built in the constructor, so each position always maps to the same
     * fragment object.
     */
    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }
}
/**
 * Page adapter for pager items
 */
