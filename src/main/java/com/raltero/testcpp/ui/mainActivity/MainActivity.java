/*
 * Starts the capture flow: the camera and gallery buttons check a permission, then open
 * NewClientDialog, which stores a client session in the app data store and calls back
 * onTypeSelected with the button's type. Type 1 opens a multi-image picker whose result returns
 * through onActivityResult, where 20 or more pictures become timestamped photos in the data store
 * before GalleryActivity opens. Types 2 and 0 open the camera, or the camera tutorial first when
 * preferences ask for it. The history button skips the dialog and opens HistoryActivity directly.
 */
package com.raltero.testcpp.ui.mainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bvgsoftwaregroup.eyetracker.R;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.raltero.testcpp.App;
import com.raltero.testcpp.core.model.CapturedPhoto;
import com.raltero.testcpp.image.OrientationUtils;
import com.raltero.testcpp.image.PermissionUtils;
import com.raltero.testcpp.prefs.AppPreferences;
import com.raltero.testcpp.ui.camera.Camera2Activity;
import com.raltero.testcpp.ui.gallery.GalleryActivity;
import com.raltero.testcpp.ui.history.HistoryActivity;
import com.raltero.testcpp.ui.tutorialScreens.TutorialActivity;

import org.opencv.android.OpenCVLoader;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, NewClientDialog.OnTypeSelectedListener {

    static {
        // Runs once, when the class is first loaded, so OpenCV is set up before onCreate of any
        // instance runs.
        OpenCVLoader.initDebug();
    }


    private void openGallery() {
        // Allows up to 50 images and no camera tile; the selection arrives later in
        // onActivityResult, not as a return value here.
        final ImagePicker imagePicker = ImagePicker.create(this);
        imagePicker.multi();
        imagePicker.showCamera(false);
        imagePicker.limit(50);
        imagePicker.start();
    }

    private void openCamera() {
        Intent intent = new Intent(this, Camera2Activity.class);
        startActivity(intent);
    }

    private void showNewClientDialog(int type) {
        NewClientDialog newFragment = NewClientDialog.newInstance(type);
        newFragment.show(getSupportFragmentManager(), "new_client_dialog");
    }

    private void openTutorial() {
        Intent intent = new Intent(this, TutorialActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the picker are handled; any other request passes through after the
        // super call.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            List<Image> images = ImagePicker.getImages(data);
            // Accepts 20 or more pictures (size above 19); a null list or fewer pictures stores
            // nothing and only shows the toast.
            if ((images != null) && (images.size() > 19)) {
                // The pictures become the photos of the session that NewClientDialog set, 200 ms
                // apart.
                List<CapturedPhoto> photos = new ArrayList<>();
                long timeStamp = System.currentTimeMillis();
                for (Image i : images) {
                    // Incremented before use, so with N pictures the stamps run from start+200 to
                    // start+N*200, e.g. 20 pictures span start+200 to start+4000 ms.
                    timeStamp += 200L;
                    photos.add(new CapturedPhoto(i.getPath(), timeStamp));
                }
                // Set before GalleryActivity starts so that screen can find the photos in the data
                // store.
                App.getDataStore().setPhotos(photos);
                startActivity(new Intent(this, GalleryActivity.class));
            } else {
                Toast.makeText(this, "Select more than 20 photos", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {

        int type;

        // Gallery and camera pick a type for NewClientDialog, history opens its screen at once,
        // and any other view does nothing; a failed permission check returns without opening
        // anything.
        switch (view.getId()) {
            case R.id.gallery_view:

                if (!PermissionUtils.checkStoragePermission(this)) {
                    return;
                }
                type = 1;
                break;

            case R.id.history_view:

                if (!PermissionUtils.checkStoragePermission(this)) {
                    return;
                }

                Intent intent = new Intent(this, HistoryActivity.class);
                startActivity(intent);
                return;

            case R.id.camera_view:

                if (!PermissionUtils.checkCameraPermission(this)) {
                    return;
                }
                type = 2;
                break;

            default:
                return;
        }

        // The type travels into the dialog and comes back unchanged through onTypeSelected.
        showNewClientDialog(type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        OrientationUtils.lockPortraitIfPhone(this);

        findViewById(R.id.camera_view).setOnClickListener(this);
        findViewById(R.id.gallery_view).setOnClickListener(this);
        findViewById(R.id.history_view).setOnClickListener(this);

        // Runs on every creation of this screen, before the user can start a capture from it.
        App.getDataStore().createPhotoDirectory(getResources());

        PermissionUtils.checkAllPermissions(this);
    }

    @Override
    public void onTypeSelected(int type) {

        // Type 0 is the dialog's default when it has no type argument and is treated like the
        // camera; any other value is ignored.
        switch (type) {
            case 1:
                openGallery();
                break;

            case 2:
            case 0:
                // Read at selection time, so a tutorial marked seen elsewhere takes effect on the
                // next selection.
                AppPreferences preferences = new AppPreferences(this);
                if (preferences.shouldShowCameraTutorial()) {
                    openTutorial();
                } else {
                    openCamera();
                }
                break;
        }
    }
}
