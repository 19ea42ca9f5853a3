/*
 * Shows gaze samples in a RecyclerView, one row per sample with its index, left and right pupil
 * coordinates, and elapsed time. Rows are bound straight from the list passed in, so changes to
 * that list appear only after the owner notifies the adapter.
 */
package com.raltero.testcpp.ui.pupil;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bvgsoftwaregroup.eyetracker.R;
import com.raltero.testcpp.core.model.GazeSample;

import java.util.List;

public class BasicPupilAdapter extends RecyclerView.Adapter<BasicPupilAdapter.BasicPupilViewHolder> {

    /**
     * Kept by reference rather than copied, and it must not be null because getItemCount calls
     * size().
     */
    private List<GazeSample> items;

    public BasicPupilAdapter(List<GazeSample> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BasicPupilViewHolder holder, int position) {
        GazeSample item = items.get(position);

        holder.numberView.setText(String.valueOf(item.getIndex()));
        // Coordinates are printed with %s, so they appear in their plain string form inside the
        // parentheses.
        holder.leftEyePointView.setText(
                String.format("(%s, %s)", item.getLeftPupil().x, item.getLeftPupil().y));
        holder.rightEyePointView.setText(
                String.format("(%s, %s)", item.getRightPupil().x, item.getRightPupil().y));
        // Divides the elapsed time by 1000.0 and shows two decimals in the default locale. For
        // example, 1234 shows as 1.23, or as 1,23 where the comma is the decimal mark.
        holder.timeView.setText(String.format("%.2f", item.getElapsedTime() / 1000.0));
    }

    @Override
    public BasicPupilViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_basic_pupil_data,
                parent, false);

        BasicPupilViewHolder holder = new BasicPupilViewHolder(view);

        return holder;
    }

    class BasicPupilViewHolder extends RecyclerView.ViewHolder {
        TextView numberView;
        TextView leftEyePointView;
        TextView rightEyePointView;
        TextView timeView;

        BasicPupilViewHolder(View itemView) {
            super(itemView);

            numberView = itemView.findViewById(R.id.number_view);
            leftEyePointView = itemView.findViewById(R.id.left_eye_point_view);
            rightEyePointView = itemView.findViewById(R.id.right_eye_point_view);
            timeView = itemView.findViewById(R.id.time_view);
        }
    }
}
