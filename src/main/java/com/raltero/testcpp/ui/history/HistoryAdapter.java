/*
 * Binds client sessions to grid cards, each showing a name, a formatted timestamp, a first-photo
 * thumbnail and a check box. A boolean array runs parallel to the list, indexed by row position,
 * and records which rows are checked. Selection mode only decides whether the check boxes are
 * visible. Each bound row carries its position as a tag and the caller's click and long-click
 * listeners, so those listeners can map a tapped view back to an entry and to the check array.
 */
package com.raltero.testcpp.ui.history;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bvgsoftwaregroup.eyetracker.R;
import com.raltero.testcpp.core.model.ClientSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CompoundButton.OnCheckedChangeListener {

    private final List<ClientSession> entries;
    /**
     * Sized to the list when the adapter is created or cleared and never resized on removal, so
     * callers that shrink the list reset it with clearChecked.
     */
    private boolean[] checkedStates;
    private final View.OnLongClickListener longClickListener;
    private final View.OnClickListener clickListener;
    private boolean selectionMode = false;

    HistoryAdapter(List<ClientSession> entries, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.entries = entries;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        checkedStates = new boolean[entries.size()];
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final View itemView;
        private final TextView titleView;
        private final TextView dateView;
        private final ImageView imageView;
        private final ImageView checkView;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.titleView = itemView.findViewById(R.id.title_text_view);
            this.dateView = itemView.findViewById(R.id.date_text_view);
            this.imageView = itemView.findViewById(R.id.image_background);
            this.checkView = itemView.findViewById(R.id.checkImageView);
        }
    }

    private String formatDate(long timestamp) {
        // Builds a new formatter on each call. The pattern gives day, full English month name,
        // year, two spaces and 24-hour time, and toLowerCase makes the month name lowercase.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy  HH:mm", Locale.US);
        return formatter.format(new Date(timestamp)).toLowerCase();
    }

    /**
     * Does not notify, so the change appears only at the next rebind; the fragment follows it with
     * setSelectionMode, which rebinds every row.
     */
    void checkItem(int position) {
        checkedStates[position] = true;
    }

    void setSelectionMode(boolean isSelection) {
        selectionMode = isSelection;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return entries != null ? entries.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        ClientSession entry = entries.get(position);
        viewHolder.titleView.setText(entry.getName());
        viewHolder.dateView.setText(formatDate(entry.getTimestamp()));
        // Rewritten on every bind, so a recycled view always carries its current position.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(clickListener);
        viewHolder.itemView.setOnLongClickListener(longClickListener);

        // Cards without a first photo path show no image, not the one the recycled view last showed.
        if (!TextUtils.isEmpty(entry.getFirstPhotoPath())) {
            Glide.with(viewHolder.imageView.getContext()).load("file://" + entry.getFirstPhotoPath()).into(viewHolder.imageView);
        } else {
            Glide.with(viewHolder.imageView.getContext()).clear(viewHolder.imageView);
        }

        // Both the icon and the visibility are set on every bind, because a recycled holder keeps
        // whatever the previous row set.
        viewHolder.checkView.setImageResource(checkedStates[position] ? R.drawable.ic_baseline_check_box : R.drawable.ic_baseline_check_box_outline_blank);
        viewHolder.checkView.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View itemView = layoutInflater.inflate(R.layout.item_client, viewGroup, false);
        return new ItemViewHolder(itemView);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Object tag = buttonView.getTag();
        // Views without an Integer tag are ignored.
        if (tag != null && (tag instanceof Integer)) {
            int position = (int) tag;
            checkedStates[position] = isChecked;
        }
    }

    void clearChecked() {
        // Replaces the array rather than clearing it, so an array handed out earlier by
        // getCheckedStates keeps its values. It does not notify.
        checkedStates = new boolean[entries.size()];
    }

    void toggleItem(int position) {
        checkedStates[position] = !checkedStates[position];
        notifyItemChanged(position);
    }

    /**
     * Returns the live array, not a copy, until clearChecked swaps it out.
     */
    boolean[] getCheckedStates() {
        return checkedStates;
    }

    boolean isSelectionMode() {
        return selectionMode;
    }

}
