/*
 * Plots pupil velocity over time for both eyes on two read-only line charts, one for horizontal
 * and one for vertical velocity. newInstance stores the sample list in a field that onCreateView
 * reads, and the charts are filled only when the list has at least one sample. Each chart holds a
 * left-eye series in red and a right-eye series in blue. Four helpers build these series: each
 * reads a different velocity getter per eye and axis, but all use the same x value, elapsed time
 * divided by 1000.
 */
package com.raltero.testcpp.pupil.view;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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

public class SpeedChartPupilFragment extends Fragment {
    /**
     * Held by reference from newInstance; a null or empty list leaves both charts without data.
     */
    private List<GazeSample> samples;

    /**
     * The list is passed straight into the field instead of a Bundle, and the same object is kept.
     */
    public static SpeedChartPupilFragment newInstance(List<GazeSample> samples) {
        SpeedChartPupilFragment fragment = new SpeedChartPupilFragment();
        fragment.setSamples(samples);
        return fragment;
    }

    private void setSamples(List<GazeSample> samples) {
        this.samples = samples;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View basicChartPupilView = inflater.inflate(R.layout.fragment_chart_speed_pupil, container, false);
        // A null or empty list skips all setup, and the bare inflated layout is returned.
        if (samples != null && samples.size() != 0) {
            //Speed x coordinate
            LineChart pupilXSpeedCoordinateChart = basicChartPupilView.findViewById(R.id.chart_pupil_speed_x_coordinate);
            // All interaction is off, so each chart shows the full time range at once.
            pupilXSpeedCoordinateChart.setTouchEnabled(false);
            pupilXSpeedCoordinateChart.setDragDecelerationFrictionCoef(0.9f);
            pupilXSpeedCoordinateChart.setDragEnabled(false);
            pupilXSpeedCoordinateChart.setScaleEnabled(false);
            pupilXSpeedCoordinateChart.setDrawGridBackground(false);
            pupilXSpeedCoordinateChart.setHighlightPerDragEnabled(false);
            pupilXSpeedCoordinateChart.getDescription().setEnabled(false);
            // The left series goes in first and the right second, which fixes their order in the
            // data and in the legend.
            LineData lineXData = new LineData();
            LineDataSet leftXSet = new LineDataSet(leftEyeSpeedEntries(samples), "Left eye");
            leftXSet.setColor(getResources().getColor(R.color.red_line_chat));
            leftXSet.setDrawCircles(false);
            leftXSet.setLineWidth(2f);
            leftXSet.setCircleRadius(3f);
            leftXSet.setFillAlpha(65);
            leftXSet.setDrawCircleHole(false);
            leftXSet.setDrawValues(false);
            lineXData.addDataSet(leftXSet);
            LineDataSet rightXSet = new LineDataSet(rightEyeSpeedEntries(samples), "Right eye");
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
            // Time labels run along the top, formatted by a new TimeAxisFormatter for each chart.
            pupilXSpeedCoordinateChart.getXAxis().setPosition(XAxis.XAxisPosition.TOP);
            pupilXSpeedCoordinateChart.getXAxis().setValueFormatter(new TimeAxisFormatter());
            // Data is attached only after both series are built and styled, so the axis ranges
            // come from the complete data.
            pupilXSpeedCoordinateChart.setData(lineXData);
            // Chart speed y coordinate
            LineChart pupilYSpeedCoordinateChart = basicChartPupilView.findViewById(R.id.chart_pupil_speed_y_coordinate);
            pupilYSpeedCoordinateChart.setTouchEnabled(false);
            pupilYSpeedCoordinateChart.setDragDecelerationFrictionCoef(0.9f);
            pupilYSpeedCoordinateChart.setDragEnabled(false);
            pupilYSpeedCoordinateChart.setScaleEnabled(false);
            pupilYSpeedCoordinateChart.setDrawGridBackground(false);
            pupilYSpeedCoordinateChart.setHighlightPerDragEnabled(false);
            pupilYSpeedCoordinateChart.getDescription().setEnabled(false);
            LineData lineYData = new LineData();
            LineDataSet leftYSet = new LineDataSet(leftEyeSpeedYEntries(samples), "Left eye");
            leftYSet.setColor(getResources().getColor(R.color.red_line_chat));
            leftYSet.setDrawCircles(false);
            leftYSet.setLineWidth(2f);
            leftYSet.setCircleRadius(3f);
            leftYSet.setFillAlpha(65);
            leftYSet.setDrawCircleHole(false);
            leftYSet.setDrawValues(false);
            lineYData.addDataSet(leftYSet);
            LineDataSet rightYSet = new LineDataSet(rightEyeSpeedYEntries(samples), "Right eye");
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
            pupilYSpeedCoordinateChart.getXAxis().setPosition(XAxis.XAxisPosition.TOP);
            pupilYSpeedCoordinateChart.getXAxis().setValueFormatter(new TimeAxisFormatter());
            pupilYSpeedCoordinateChart.setData(lineYData);
        }
        return basicChartPupilView;
    }

    /**
     * The left series reads getVelocityX and getVelocityY, and the right series reads
     * getVelocityRightX and getVelocityRightY; swapping these getters would swap the colours of
     * the two lines.
     */
    private List<Entry> leftEyeSpeedEntries(List<GazeSample> samples) {
        final List<Entry> entries = new ArrayList<>();
        for (GazeSample model : samples) {
            // For example, elapsed time 1500 with a velocity of 3.2 gives the point (1.5, 3.2),
            // with the velocity cast to float.
            entries.add(new Entry(model.getElapsedTime() / 1000.0F, (float) model.getVelocityX()));
        }
        return entries;
    }

    /**
     * Uses the same x values as leftEyeSpeedEntries, so the two left-eye series line up in time.
     */
    private List<Entry> leftEyeSpeedYEntries(List<GazeSample> samples) {
        final List<Entry> entries = new ArrayList<>();
        for (GazeSample model : samples) {
            entries.add(new Entry(model.getElapsedTime() / 1000.0F, (float) model.getVelocityY()));
        }
        return entries;
    }

    /**
     * Right-eye horizontal velocity over the same x values as the left series, so the two lines
     * match point for point.
     */
    private List<Entry> rightEyeSpeedEntries(List<GazeSample> samples) {
        final List<Entry> entries = new ArrayList<>();
        for (GazeSample model : samples) {
            entries.add(new Entry(model.getElapsedTime() / 1000.0F, (float) model.getVelocityRightX()));
        }
        return entries;
    }

    /**
     * Right-eye vertical velocity; unlike the other three helpers, this one also logs each
     * sample's x value.
     */
    private List<Entry> rightEyeSpeedYEntries(List<GazeSample> samples) {
        final List<Entry> entries = new ArrayList<>();
        for (GazeSample model : samples) {
            entries.add(new Entry(model.getElapsedTime() / 1000.0F, (float) model.getVelocityRightY()));
            // Writes one info line per sample under the tag ChatSpeedPupil, so 10000 samples
            // produce 10000 log lines each time the view is created.
            Log.i("ChatSpeedPupil", " model.getTime() " + model.getElapsedTime() / 1000.0F);
        }
        return entries;
    }
}
