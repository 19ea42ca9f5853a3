/*
 * Shows gaze samples in a RecyclerView as movement rows: the index, each eye's displacement as
 * whole numbers, and each eye's velocity to two decimals. Rows are bound straight from the list
 * passed in, which the adapter keeps by reference, so the owner must notify the adapter after
 * changing it.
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
import java.util.Locale;

public class SpeedPupilAdapter extends RecyclerView.Adapter<SpeedPupilAdapter.SpeedPupilViewHolder> {

    /**
     * Must not be null, because getItemCount calls size() on it.
     */
    private List<GazeSample> items;

    public SpeedPupilAdapter(List<GazeSample> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SpeedPupilViewHolder holder, int position) {
        GazeSample item = items.get(position);

        holder.numberView.setText(String.valueOf(item.getIndex()));
        // The int cast drops any fraction toward zero, so -3.7 shows as -3, and the two values are
        // printed without parentheses.
        holder.leftEyeDifferenceView.setText(
                String.format("%s, %s", (int)item.getLeftDx(), (int)item.getLeftDy()));
        holder.rightEyeDifferenceView.setText(
                String.format("%s, %s", (int)item.getRightDx(), (int)item.getRightDy()));
        // Locale.ENGLISH forces a dot as the decimal mark, so the comma between the two values
        // stays unambiguous, for example "1.50, -0.25".
        holder.leftSpeedView.setText(
                String.format(Locale.ENGLISH, "%.2f, %.2f",
                        item.getVelocityX(), item.getVelocityY()));
        holder.rightSpeedView.setText(
                String.format(Locale.ENGLISH, "%.2f, %.2f",
                        item.getVelocityRightX(), item.getVelocityRightY()));
    }

    @Override
    public SpeedPupilViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself, while the
        // parent still supplies the layout parameters.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_speed_data_pupil, parent, false);

        return new SpeedPupilViewHolder(view);
    }

    class SpeedPupilViewHolder extends RecyclerView.ViewHolder {
        TextView numberView;
        TextView leftEyeDifferenceView;
        TextView rightEyeDifferenceView;
        TextView leftSpeedView;
        TextView rightSpeedView;

        SpeedPupilViewHolder(View itemView) {
            super(itemView);

            numberView = itemView.findViewById(R.id.number_view);
            leftEyeDifferenceView =
                    itemView.findViewById(R.id.left_eye_difference_view);
            rightEyeDifferenceView =
                    itemView.findViewById(R.id.right_eye_difference_view);
            leftSpeedView = itemView.findViewById(R.id.left_speed_view);
            rightSpeedView = itemView.findViewById(R.id.right_speed_view);
        }

    }
}
