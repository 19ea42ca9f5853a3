/*
 * Stand-in for esafirm's ImagePicker (no registry serves that library): hands the pick to the
 * system's picker (ACTION_GET_CONTENT for images, several at once) and turns its result back into
 * the chosen files.
 */
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    static final int REQUEST_CODE = 553;

    /** The application, which resolves the picked content URIs into files. */
    private static Context context;
    /** The started pick's limit: the system's picker ignores it, so getImages keeps to it. */
    private static int startedLimit = Integer.MAX_VALUE;

    private final Fragment fragment;
    private final Activity activity;
    private boolean multiple;
    private int limit = Integer.MAX_VALUE;

    private ImagePicker(Fragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
        context = (fragment != null ? fragment.requireContext() : activity).getApplicationContext();
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(null, activity);
    }

    public static ImagePicker create(Fragment fragment) {
        return new ImagePicker(fragment, null);
    }

    public ImagePicker multi() {
        multiple = true;
        return this;
    }

    /** The system's picker offers no camera, so there is nothing to switch off. */
    public ImagePicker showCamera(boolean show) {
        return this;
    }

    public ImagePicker limit(int count) {
        limit = count;
        return this;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, limit);
        startedLimit = limit;
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_CODE);
        } else {
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    public static List<Image> getImages(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<Image> images = new ArrayList<>();
        for (Uri uri : uris.subList(0, Math.min(uris.size(), startedLimit))) {
            images.add(new Image(path(uri)));
        }
        return images;
    }

    private static String path(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A picker that answers with content URIs names the file in the media store's DATA column.
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
