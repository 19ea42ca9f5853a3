/*
 * Shows pupil position over time for both eyes on two read-only line charts, one for horizontal
 * and one for vertical position. A caller builds the fragment with newInstance, which stores the
 * sample list in a field. onCreateView later reads that field and fills the charts only when it
 * holds at least one sample. Each chart gets a left-eye series in red and a right-eye series in
 * blue, built by four entry helpers that all use the same x value per sample: elapsed time divided
 * by 1000.
 */
package com.raltero.testcpp.pupil.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import com.bvgsoftwaregroup.eyetracker.R;
import com.raltero.testcpp.core.model.GazeSample;

import java.util.ArrayList;
import java.util.List;

public class BasicChartFragment extends Fragment {

    /**
     * Set only through newInstance and may be null or empty, in which case onCreateView leaves
     * both charts without data.
     */
    private List<GazeSample> samples;

    /**
     * The list is handed over directly rather than through a Bundle, and the same list object is
     * stored, so changes made to it before onCreateView runs show up in the charts.
     */
    public static BasicChartFragment newInstance(List<GazeSample> samples) {
        BasicChartFragment fragment = new BasicChartFragment();
        fragment.setSamples(samples);
        return fragment;
    }

    private void setSamples(List<GazeSample> samples) {
        this.samples = samples;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View basicChartPupilView = inflater.inflate(R.layout.fragment_chart_basic_pupil, container, false);
        // A null list and an empty list both skip all chart setup, and the inflated layout is
        // still returned with both charts unconfigured.
        if (samples != null && samples.size() != 0) {
            // Coordinates x
            LineChart pupilXCoordinateChart = basicChartPupilView.findViewById(R.id.chart_pupil_x_coordinate);
            // Touch, drag and scale are all off, so each chart is a fixed picture of the whole
            // series with no panning or zoom.
            pupilXCoordinateChart.setTouchEnabled(false);
            pupilXCoordinateChart.setDragDecelerationFrictionCoef(0.9f);
            pupilXCoordinateChart.setDragEnabled(false);
            pupilXCoordinateChart.setScaleEnabled(false);
            pupilXCoordinateChart.setDrawGridBackground(false);
            pupilXCoordinateChart.setHighlightPerDragEnabled(false);
            pupilXCoordinateChart.getDescription().setEnabled(false);
            // The left set is added first and the right second, so index 0 is the left eye and
            // index 1 the right, both in this LineData and in the legend.
            LineData lineXData = new LineData();
            LineDataSet leftXSet = new LineDataSet(leftEyeXEntries(samples), "Left eye");
            leftXSet.setColor(getResources().getColor(R.color.red_line_chat));
            leftXSet.setDrawCircles(false);
            leftXSet.setLineWidth(2f);
            leftXSet.setCircleRadius(3f);
            leftXSet.setFillAlpha(65);
            leftXSet.setDrawCircleHole(false);
            leftXSet.setDrawValues(false);
            lineXData.addDataSet(leftXSet);
            LineDataSet rightXSet = new LineDataSet(rightEyeXEntries(samples), "Right eye");
            rightXSet.setColor(getResources().getColor(R.color.blue_line_chat));
            rightXSet.setDrawCircles(false);
            rightXSet.setLineWidth(2f);
            rightXSet.setCircleRadius(3f);
            rightXSet.setFillAlpha(65);
            rightXSet.setDrawCircleHole(false);
            rightXSet.setDrawValues(false);
            lineXData.addDataSet(rightXSet);
            lineXData.setValueTextColor(Color.WHITE);
            lineXData.setValueTextSize(9f);
            // Time labels sit along the top of the chart, and each chart gets its own
            // TimeAxisFormatter instance.
            pupilXCoordinateChart.getXAxis().setPosition(XAxis.XAxisPosition.TOP);
            pupilXCoordinateChart.getXAxis().setValueFormatter(new TimeAxisFormatter());
            // setData comes after both series are built and styled, so the chart works out its
            // axis ranges from the finished data.
            pupilXCoordinateChart.setData(lineXData);
            // Coordinates y
            LineChart pupilYCoordinateChart = basicChartPupilView.findViewById(R.id.chart_pupil_y_coordinate);
            pupilYCoordinateChart.setTouchEnabled(false);
            pupilYCoordinateChart.setDragDecelerationFrictionCoef(0.9f);
            pupilYCoordinateChart.setDragEnabled(false);
            pupilYCoordinateChart.setScaleEnabled(false);
            pupilYCoordinateChart.setDrawGridBackground(false);
            pupilYCoordinateChart.setHighlightPerDragEnabled(false);
            pupilYCoordinateChart.getDescription().setEnabled(false);
            LineData lineYData = new LineData();
            LineDataSet leftYSet = new LineDataSet(leftEyeYEntries(samples), "Left eye");
            leftYSet.setColor(getResources().getColor(R.color.red_line_chat));
            leftYSet.setDrawCircles(false);
            leftYSet.setLineWidth(2f);
            leftYSet.setCircleRadius(3f);
            leftYSet.setFillAlpha(65);
            leftYSet.setDrawCircleHole(false);
            leftYSet.setDrawValues(false);
            lineYData.addDataSet(leftYSet);
            LineDataSet rightYSet = new LineDataSet(rightEyeYEntries(samples), "Right eye");
            rightYSet.setColor(getResources().getColor(R.color.blue_line_chat));
            rightYSet.setDrawCircles(false);
            rightYSet.setLineWidth(2f);
            rightYSet.setCircleRadius(3f);
            rightYSet.setFillAlpha(65);
            rightYSet.setDrawCircleHole(false);
            rightYSet.setDrawValues(false);
            lineYData.addDataSet(rightYSet);
            lineYData.setValueTextColor(Color.WHITE);
            lineYData.setValueTextSize(9f);
            pupilYCoordinateChart.getXAxis().setPosition(XAxis.XAxisPosition.TOP);
            pupilYCoordinateChart.getXAxis().setValueFormatter(new TimeAxisFormatter());
            pupilYCoordinateChart.setData(lineYData);
        }
        return basicChartPupilView;
    }

    /**
     * X is elapsed time divided by 1000, as on the y chart. Y is the left pupil x, narrowed from
     * double to float.
     */
    private List<Entry> leftEyeXEntries(List<GazeSample> samples) {
        List<Entry> entries = new ArrayList<>();
        for (GazeSample model : samples) {
            // One entry per sample, in list order, so the line follows the samples as given; for
            // example, a sample with elapsed time 2500 and left pupil x 0.42 becomes the point
            // (2.5, 0.42).
            entries.add(new Entry(model.getElapsedTime() / 1000.0F, (float) model.getLeftPupil().x));
        }
        return entries;
    }

    /**
     * Uses the same x values as leftEyeXEntries; the y value is the left pupil's y component, cast
     * to float.
     */
    private List<Entry> leftEyeYEntries(List<GazeSample> samples) {
        List<Entry> entries = new ArrayList<>();
        for (GazeSample model : samples) {
            entries.add(new Entry(model.getElapsedTime() / 1000.0F, (float) model.getLeftPupil().y));
        }
        return entries;
    }

    /**
     * Uses the same x values as the left series, elapsed time in seconds, so the left and right
     * points line up one to one.
     */
    private List<Entry> rightEyeXEntries(List<GazeSample> samples) {
        List<Entry> entries = new ArrayList<>();
        for (GazeSample model : samples) {
            entries.add(new Entry(model.getElapsedTime() / 1000.0F, (float) model.getRightPupil().x));
        }
        return entries;
    }

    /**
     * Right-eye counterpart of leftEyeYEntries, so the two series on the y chart share x values
     * point for point.
     */
    private List<Entry> rightEyeYEntries(List<GazeSample> samples) {
        List<Entry> entries = new ArrayList<>();
        for (GazeSample model : samples) {
            entries.add(new Entry(model.getElapsedTime() / 1000.0F, (float) model.getRightPupil().y));
        }
        return entries;
    }
}
