/*
 * Shows the samples' speed data as a vertical scrolling list. newInstance keeps the sample list in
 * a field, and onCreateView inflates the layout, then attaches a LinearLayoutManager and a
 * SpeedPupilAdapter built from that list.
 */
package com.raltero.testcpp.pupil.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bvgsoftwaregroup.eyetracker.R;
import com.raltero.testcpp.core.model.GazeSample;
import com.raltero.testcpp.ui.pupil.SpeedPupilAdapter;

import java.util.List;

public class SpeedDataPupilFragment extends Fragment {

    private List<GazeSample> samples;

    public static SpeedDataPupilFragment newInstance(List<GazeSample> samples) {
        SpeedDataPupilFragment fragment = new SpeedDataPupilFragment();
        fragment.setSamples(samples);
        return fragment;
    }

    private void setSamples(List<GazeSample> samples) {
        this.samples = samples;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View speedDataPupilView = inflater.inflate(R.layout.fragment_speed_data_pupil, container, false);
        final RecyclerView listSpeedDataView = speedDataPupilView.findViewById(R.id.list_speed_data_view);
        listSpeedDataView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list is handed over without a null or empty check, as in BasicDataPupilFragment, and
        // how rows and empty input are handled is up to SpeedPupilAdapter.
        listSpeedDataView.setAdapter(new SpeedPupilAdapter(samples));
        return speedDataPupilView;

    }
}
