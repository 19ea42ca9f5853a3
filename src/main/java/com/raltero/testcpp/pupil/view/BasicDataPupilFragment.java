/*
 * Shows the pupil samples as a vertical scrolling list. newInstance stores the list in a field,
 * and onCreateView inflates the layout, gives its RecyclerView a LinearLayoutManager and wraps the
 * samples in a BasicPupilAdapter.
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
import com.raltero.testcpp.ui.pupil.BasicPupilAdapter;

import java.util.List;

public class BasicDataPupilFragment extends Fragment {

    private List<GazeSample> samples;

    public static BasicDataPupilFragment newInstance(List<GazeSample> samples) {
        BasicDataPupilFragment fragment = new BasicDataPupilFragment();
        fragment.setSamples(samples);
        return fragment;
    }

    private void setSamples(List<GazeSample> samples) {
        this.samples = samples;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View basicDataPupilView = inflater.inflate(R.layout.fragment_basic_data_pupil, container, false);
        final RecyclerView listBasicView = basicDataPupilView.findViewById(R.id.list_basic_data_view);
        listBasicView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Unlike the chart fragments, there is no null or empty check here; the list goes to the
        // adapter as it is, and BasicPupilAdapter decides how it becomes rows.
        listBasicView.setAdapter(new BasicPupilAdapter(this.samples));
        return basicDataPupilView;
    }
}
