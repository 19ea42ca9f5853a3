/*
 * Start screen. On a start tap it opens the setup-option screen once the camera and storage
 * permissions are all granted; otherwise it shows a hint or asks for the permissions. Info taps go
 * to the InfoListener. As a NewClientDialog listener, it reacts to a selected type by opening
 * either the camera tutorial or the camera, based on a stored preference.
 */
package com.raltero.testcpp.fragments.photo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bvgsoftwaregroup.eyetracker.R;
import com.raltero.testcpp.prefs.AppPreferences;
import com.raltero.testcpp.image.PermissionUtils;
import com.raltero.testcpp.ui.camera.Camera2Activity;
import com.raltero.testcpp.ui.mainActivity.NewClientDialog;
import com.raltero.testcpp.ui.setupOption.SetupOptionActivity;
import com.raltero.testcpp.ui.tutorialScreens.TutorialActivity;

public class TakePhotoFragment extends Fragment implements NewClientDialog.OnTypeSelectedListener {
    /**
     * Set by the host through setListener; onInfoClicked calls it without a null check, so it must
     * be assigned before the info view is tapped.
     */
    private InfoListener listener;

    private void onCameraGranted() {
        getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_take_photo, container, false);

        view.findViewById(R.id.start_view).setOnClickListener(v -> onStartClicked(v));
        view.findViewById(R.id.info_menu_view).setOnClickListener(v -> onInfoClicked(v));

        return view;
    }

    private void onStartClicked(View v) {
        Context context = v.getContext();
        // All three permissions must be granted; if any one is missing, control falls to the
        // branches below.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openSetupOption();
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) ||
                (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) ||
                (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
        ) {
            Toast.makeText(v.getContext(), "Please, enable device permissions in the device settings", Toast.LENGTH_SHORT).show();
        } else {
            // Otherwise the permission request goes through PermissionUtils with the hosting
            // activity.
            PermissionUtils.checkAllPermissions(getActivity());
        }
    }

    private void openSetupOption() {
        // Without an activity there is nothing to start from, so the tap then does nothing.
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), SetupOptionActivity.class);
            getActivity().startActivity(intent);
        }

    }

    private void onInfoClicked(View v) {
        listener.onInfoRequested();
    }

    public void setListener(InfoListener listener) {
        this.listener = listener;
    }

    /**
     * Value 1 goes to onCameraGranted; a value other than 0, 1 or 2 does nothing.
     */
    @Override
    public void onTypeSelected(int resId) {
        // 0 and 2 open the tutorial or the camera
        switch (resId) {
            case 1:
                onCameraGranted();
                break;
            case 0:
            case 2:
                if (getContext() != null) {
                    // A new AppPreferences is built for each selection, so the tutorial flag is
                    // read again each time.
                    AppPreferences appPreferences = new AppPreferences(getContext());
                    if (appPreferences.shouldShowCameraTutorial()) openTutorial();
                    else openCamera();
                }
                break;

        }
    }

    /**
     * Starts the activity through the fragment, whereas openSetupOption goes through the activity.
     */
    private void openCamera() {
        Intent intent = new Intent(getActivity(), Camera2Activity.class);
        startActivity(intent);
    }


    private void openTutorial() {
        Intent intent = new Intent(getActivity(), TutorialActivity.class);
        startActivity(intent);
    }

    public interface InfoListener {
        void onInfoRequested();
    }
}
