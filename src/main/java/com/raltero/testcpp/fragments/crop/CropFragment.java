/*
 * Shows an image file in a square cropping view. When the user taps done, it stores the cropped
 * image's width as the distance in the shared data store and removes itself. The file path arrives
 * in the argument bundle built by newInstance and is read in onCreate, which must happen before
 * onCreateView loads the image.
 */
package com.raltero.testcpp.fragments.crop;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bvgsoftwaregroup.eyetracker.R;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.raltero.testcpp.App;

import java.io.File;

public class CropFragment extends Fragment {
    private String imagePath;

    /**
     * The stored value is the cropped bitmap's width in pixels, or 100 when cropping yields no
     * bitmap; for a crop 320 pixels wide, 320 is stored.
     */
    private void onDoneClicked(CropImageView cropImageView, View view) {
        Bitmap avatarBitmap = cropImageView.getCroppedImage();
        App.getDataStore().setDistance(avatarBitmap != null ? avatarBitmap.getWidth() : 100);
        Log.d("CropFragment", "onClick: radius= " + (avatarBitmap != null ? avatarBitmap.getWidth() : 100));
        // Removal is skipped when the fragment has no activity, since the fragment manager comes
        // from that activity.
        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(this);
            transaction.commit();
        }
    }

    public static CropFragment newInstance(String path) {
        CropFragment fragment = new CropFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imagePath = getArguments().getString("path");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_crop, container, false);

        CropImageView cropImageView = mainView.findViewById(R.id.cropImageView);
        // imagePath is null when no arguments were set, and the File constructor then throws.
        cropImageView.setImageUriAsync(Uri.fromFile(new File(imagePath)));
        // 200 by 200 fixes a 1:1 crop ratio.
        cropImageView.setAspectRatio(200, 200);

        mainView.findViewById(R.id.done_view).setOnClickListener(v -> onDoneClicked(cropImageView, v));

        // Close hides only the close layout and its own button; the fragment itself stays in
        // place.
        mainView.findViewById(R.id.close_view).setOnClickListener(v -> {
            mainView.findViewById(R.id.close_layout).setVisibility(View.GONE);
            v.setVisibility(View.GONE);
        });


        return mainView;
    }
}
