/*
 * Shows gaze statistics as chart tabs in a pager. onCreate reads the "statistic_mode" extra and
 * links the TabLayout to the ViewPager. In modes 3 and 4 it saves the session and shows an improve
 * button; that button opens a dialog whose choice starts GalleryActivity with a reprocess type. It
 * then asks the data store for gaze samples: on success the pager gets a ChartPagerAdapter, and on
 * error a dialog finishes the activity. The options menu either exports the samples as a shared
 * text file or restarts MenuActivity in a cleared task.
 */
package com.raltero.testcpp.ui.statistic.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.bvgsoftwaregroup.eyetracker.R;
import com.google.android.material.tabs.TabLayout;
import com.raltero.testcpp.App;
import com.raltero.testcpp.core.repository.ResultCallback;
import com.raltero.testcpp.image.OrientationUtils;
import com.raltero.testcpp.image.TextFileUtils;
import com.raltero.testcpp.core.model.GazeSample;
import com.raltero.testcpp.fragments.charts.adapter.ChartPagerAdapter;
import com.raltero.testcpp.ui.gallery.GalleryActivity;
import com.raltero.testcpp.ui.mainActivity.MenuActivity;

import java.util.List;

/**
 * Shows the statistics of the recorded samples in tabs.
 */
public class StatisticActivity extends AppCompatActivity {

    /**
     * Invoked to create the activity initially.
     * @param savedInstanceState the previously saved persistent data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Create the activity
        super.onCreate(savedInstanceState);
        // association layout and class
        setContentView(R.layout.activity_statistic);
        OrientationUtils.lockPortraitIfPhone(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Defaults to 1 when there is no intent or no extra, and mode 1 reaches the default
        // branch, which hides the improve button.
        int mode = 1;
        Intent intent = getIntent();
        if (intent != null) {
            mode = intent.getIntExtra("statistic_mode", 1);
        }


        // Find the layout resources
        TabLayout tabLayout = findViewById(R.id.tab_layout_statistic);
        ViewPager viewPager = findViewById(R.id.pagers_statistic);

        // Setup the ViewPaper
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // The pager has no adapter until gaze data arrives in onSuccess, so the tabs get their
        // pages only then.
        tabLayout.setupWithViewPager(viewPager);
        // If is tablet fill the tabs to full screen
        if (getResources().getBoolean(R.bool.isTablet)) {
            // Only tablets force fixed mode, so the tabs share the full width; on phones the mode
            // set in the layout stays.
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        // Find the button for improve accuracy
        final Button improveButton = findViewById(R.id.improve_view);
        // For example, mode 3 clears the photos and then falls through to mode 4's steps, while
        // mode 4 only saves. Any other value, such as the default 1, just hides the button.
        switch (mode) {
            case 3:
                App.getDataStore().clearPhotos();
                // mode 3 continues with the steps of mode 4
            case 4:
                App.getDataStore().saveSession();
                Toast.makeText(this, getString(R.string.experiment_saved), Toast.LENGTH_SHORT).show();
                improveButton.setOnClickListener(this::onImproveClicked);
                improveButton.setVisibility(View.VISIBLE);
                // A second page listener, alongside the tab listener, keeps the button's
                // visibility in step with the selected page.
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // On the page at index 4 (the fifth) the button is hidden, and on every
                        // other page it is visible again.
                        if (position == 4) {
                            improveButton.setVisibility(View.GONE);
                        } else {
                            improveButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
            default:
                improveButton.setVisibility(View.GONE);
                break;
        }

        // The result only reaches the pager through onSuccess, so the charts depend entirely on
        // this callback.
        App.getDataStore().calculateGaze(new ResultCallback<List<GazeSample>>() {
            @Override
            public void onError(Throwable e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StatisticActivity.this);
                builder.setMessage(getResources().getString(R.string.fail_photo));
                // Because the dialog cannot be cancelled, OK is the only way out, and it closes
                // the activity instead of leaving an empty pager.
                builder.setCancelable(false);
                builder.setPositiveButton("OK", (dialog, which) -> dismissAndFinish(dialog, which));
                builder.create().show();
            }

            private void dismissAndFinish(DialogInterface dialog, int which) {
                dialog.cancel(); //dismiss dialog box
                finish();
            }

            @Override
            public void onSuccess(List<GazeSample> data) {
                // Builds the adapter from the activity's fragment manager and the computed
                // samples, replacing any adapter set before.
                ChartPagerAdapter statisticPagerAdapter =
                        new ChartPagerAdapter(getSupportFragmentManager(), data);
                viewPager.setAdapter(statisticPagerAdapter);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Handles a click on the improve button.
     *
     * @param view view calling the method
     */
    private void onImproveClicked(View view) {
        showImproveDialog();
    }

    /**
     * Shows and processes a dialog to choose how to improve accuracy.
     */
    private void showImproveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // Passing the content view as parent while not attaching it gives the inflated layout
        // proper parameters without adding it to the activity.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.improve_alert, viewGroup, false);
        builder.setView(dialogView);
        RadioButton normalRadioView = dialogView.findViewById(R.id.normal_radio_view);
        LinearLayout normalLayout = dialogView.findViewById(R.id.normal_layout);
        RadioButton highRadioView = dialogView.findViewById(R.id.high_radio_view);
        LinearLayout highLayout = dialogView.findViewById(R.id.high_layout);
        // Nothing groups the two radio buttons, so these four listeners keep them exclusive by
        // hand. Checking one unchecks the other, and tapping either row checks its own button.
        highRadioView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                normalRadioView.setChecked(false);
            }
        });
        normalLayout.setOnClickListener(view -> {
            normalRadioView.setChecked(true);
            highRadioView.setChecked(false);
        });
        normalRadioView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                highRadioView.setChecked(false);
            }
        });
        highLayout.setOnClickListener(view -> {
            normalRadioView.setChecked(false);
            highRadioView.setChecked(true);
        });

        AlertDialog alertDialog = builder.create();
        // The positive button hands the radio choice to openGallery, and the negative one only
        // dismisses the dialog.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "CHOOSE", (dialog, which) -> {
            openGallery(highRadioView, dialog, which);
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", (dialog, which) -> {
            dialog.dismiss();
        });
        alertDialog.show();
    }

    /**
     * Opens the gallery to delegate the selection of an image to the user
     * @param highRadioView view to know which radio button was selected
     * @param dialog dialog of selection
     * @param options menu options go after clicking the positive button
     */
    private void openGallery(RadioButton highRadioView, DialogInterface dialog, int options) {
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // If high is checked, re_process_type is 3; otherwise, including when neither is checked,
        // it is 2.
        intent.putExtra("history_mode", 3);
        intent.putExtra("re_process_type", highRadioView.isChecked() ?
                3 : 2);
        startActivity(intent);
    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     *
     * @param menu the menu into which place the items.
     * @return True for the menu display, otherwise not display.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.statistic_menu, menu);
        Log.i("GalleryActivity", "onCreateOptionsMenu");
        return true;
    }

    /**
     * Event handler triggered when the menu options are selected.
     *
     * @param item selected service
     * @return event handler or activated
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i("GalleryActivity", "onOptionsItemSelected_" + item.getItemId());
        // The file action returns true and keeps this screen open. The home action, and any other
        // item such as the up button, falls through to finish().
        switch (item.getItemId()) {
            case R.id.action_file:
                // Export recomputes the samples instead of reusing the pager's data. A null or
                // empty list gives an error toast instead of a file.
                App.getDataStore().calculateGaze(new ResultCallback<List<GazeSample>>() {
                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(StatisticActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(List<GazeSample> data) {
                        if (data != null && data.size() != 0) {
                            TextFileUtils.exportAndShare(StatisticActivity.this, data, App.getDataStore().getClient());
                        } else {
                            Toast.makeText(StatisticActivity.this, "Error in generating file", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
                return true;
            case R.id.action_home:
                // Disabling the item stops a repeat tap from starting the menu again while this
                // screen is closing.
                item.setEnabled(false);
                openMenuHidingAlert();
        }
        // Closes this screen after the menu is started, then lets the superclass handle the item.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the menu in a new task without its alert.
     */
    private void openMenuHidingAlert() {
        Intent intent = new Intent(this, MenuActivity.class);
        // Together these flags clear the existing task, so MenuActivity starts as the only screen,
        // and is_hide_alert tells it to hide its alert.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("is_hide_alert", true);
        startActivity(intent);
    }
}
