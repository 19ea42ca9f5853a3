package com.raltero.testcpp.ui.tutorialScreens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.bvgsoftwaregroup.eyetracker.R;
import com.raltero.testcpp.prefs.AppPreferences;
import com.raltero.testcpp.image.OrientationUtils;
import com.raltero.testcpp.ui.camera.Camera2Activity;

/**
 * Shows the tutorial and stores whether it should be shown again.
 */
public class TutorialActivity extends AppCompatActivity implements View.OnClickListener {

    private CheckBox dontShowCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        OrientationUtils.lockPortraitIfPhone(this);
        findViewById(R.id.close_button).setOnClickListener(this);
        dontShowCheckBox = findViewById(R.id.dont_show_screen);
        AppPreferences prefs = new AppPreferences(this);
        // revert check box from prefs
        dontShowCheckBox.setChecked(!prefs.shouldShowCameraTutorial());
    }

    @Override
    public void onClick(View v) {
        // The button stays unclickable because this activity finishes right after the choice is
        // saved.
        v.setClickable(false); //temporarily avoid click other time
        saveTutorialChoice();
    }

    /**
     * Stores the status of the check box.
     */
    private void saveTutorialChoice() {
        AppPreferences prefs = new AppPreferences(this);
        // A checked box hides the tutorial next time; an unchecked box keeps it shown.
        if (dontShowCheckBox.isChecked()) {
            prefs.markCameraTutorialSeen();
        } else {
            prefs.resetCameraTutorial();
        }

        openCamera();
    }

    /**
     * Opens the camera screen.
     */
    private void openCamera() {
        Intent intent = new Intent(this, Camera2Activity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Stores the choice and opens the camera, like the close button.
     */
    @Override
    public void onBackPressed() {
        // Back saves the choice and opens the camera instead of just closing the screen.
        saveTutorialChoice();
    }
}
