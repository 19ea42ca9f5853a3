/*
 * Grid adapter that shows each captured photo with a checkbox and toggles its selection flag on
 * tap. It binds to the list the activity passes in and stores each clickable item's position as
 * the view tag. On click it updates the photo, redraws that item, and reports the full list and
 * position to a PhotoCheckListener, which may override the change.
 */
package com.raltero.testcpp.ui.gallery;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bvgsoftwaregroup.eyetracker.R;
import com.raltero.testcpp.core.model.CapturedPhoto;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private final PhotoCheckListener listener;
    private final List<CapturedPhoto> photos;
    private final Activity activity;

    /**
     * Holds the thumbnail, the checkbox icon and the whole item view, which receives clicks.
     */
    private static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final ImageView checkImage;
        private final View container;

        PhotoViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv);
            checkImage = view.findViewById(R.id.checkImageView);
            this.container = view;
        }
    }

    GalleryAdapter(Activity activity, List<CapturedPhoto> photoList, PhotoCheckListener listener) {
        this.photos = photoList;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // A null list shows no items.
        return photos != null ? photos.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.i("ImageGalleryAdapter", "onBindViewHolder position=" + position);
        // Each branch resets alpha, checkbox visibility and click state, because recycled holders
        // keep whatever the previous photo set.
        if (position < photos.size()) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            String preview;
            // A photo without a label is shown dimmed, loaded from its id path, with no checkbox,
            // and cannot be toggled.
            if (TextUtils.isEmpty(photos.get(position).getLabel())) {
                preview = photos.get(position).getId();
                photoHolder.image.setAlpha(0.5f);
                photoHolder.checkImage.setVisibility(View.GONE);
                photoHolder.container.setOnClickListener(null);
                photoHolder.container.setClickable(false);
            } else {
                // Labelled photos load from the label path and become clickable; the tag gives
                // onClick the position.
                preview = photos.get(position).getLabel();
                photoHolder.image.setAlpha(1f);
                photoHolder.checkImage.setVisibility(View.VISIBLE);
                photoHolder.container.setTag(position);
                photoHolder.container.setClickable(true);
                photoHolder.container.setOnClickListener(this);

                Log.i("ImageGalleryAdapter", "onBindViewHolder setTag");
            }
            int resource = photos.get(position).isSelected()
                    ? R.drawable.ic_baseline_check_box
                    : R.drawable.ic_baseline_check_box_outline_blank;
            photoHolder.checkImage.setImageResource(resource);

            if (preview != null) {
                Glide.with(activity)
                        .load("file://" + preview)
                        .into(photoHolder.image);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View renderView = inflater.inflate(R.layout.item_gallery, viewGroup, false);

        return new PhotoViewHolder(renderView);
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        CapturedPhoto currentPhoto = photos.get(position);
        boolean isSelected = !currentPhoto.isSelected();
        if (isSelected
                && (currentPhoto.getLeftPupil() == null
                || currentPhoto.getLeftPupil().x == 0
                || (currentPhoto.getLeftPupil().y == 0) || currentPhoto.getRightPupil() == null
                || currentPhoto.getRightPupil().x == 0
                || currentPhoto.getRightPupil().y == 0)) {
            currentPhoto.setSelected(false);
            Toast.makeText(activity,"Eye not detected", Toast.LENGTH_SHORT).show();
        } else {
            photos.get(position).setSelected(isSelected);
        }

        // The item is redrawn before the listener runs, so the checkbox matches the flag even when
        // the listener later posts a full refresh.
        notifyItemChanged(position);
        listener.onPhotoCheckChanged(photos, position);
    }
}
