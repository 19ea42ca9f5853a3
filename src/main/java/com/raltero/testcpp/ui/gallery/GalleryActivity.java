/*
 * Runs face and eye detection over the stored captured photos, then lets the user choose which
 * photos feed the gaze statistics. onCreate reads the mode from the intent: mode 2 goes straight
 * to selection, mode 3 shows a crop fragment and then either reprocesses or selects, and other
 * modes process. Processing loads both Haar cascades and submits a ProcessBitmapTask for the first
 * photo; each nextProcess callback submits the next one. endProcess counts finished photos and,
 * after the last one, shows selection or computes gaze. Selection needs at least 10 checked
 * photos, a rule enforced here and in GalleryAdapter.
 */
package com.raltero.testcpp.ui.gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bvgsoftwaregroup.eyetracker.R;
import com.raltero.testcpp.App;
import com.raltero.testcpp.core.repository.ResultCallback;
import com.raltero.testcpp.core.model.CapturedPhoto;
import com.raltero.testcpp.core.model.GazeSample;
import com.raltero.testcpp.image.OrientationUtils;
import com.raltero.testcpp.data.task.ProcessBitmapTask;
import com.raltero.testcpp.fragments.crop.CropFragment;
import com.raltero.testcpp.ui.customView.SpacingItemDecoration;
import com.raltero.testcpp.ui.mainActivity.MenuActivity;
import com.raltero.testcpp.ui.statistic.view.StatisticActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.opencv.objdetect.CascadeClassifier;

public class GalleryActivity extends AppCompatActivity implements ProcessListener, View.OnClickListener, PhotoCheckListener {

    /**
     * Sets the thread pool size, although new tasks are only submitted one per call of
     * processNextPhoto or nextProcess.
     */
    int processorCount = Runtime.getRuntime().availableProcessors();
    private Handler handler;
    private ProgressBar progressBar;
    private TextView titleView;
    private RecyclerView recyclerView;
    private GalleryAdapter adapter;
    private TextView countView;
    private TextView progressText;
    /**
     * Photo count taken in onCreate, shown as the denominator of the progress text.
     */
    private int totalCount;
    /**
     * Index of the photo most recently submitted for processing; nextProcess advances it before
     * submitting the next one.
     */
    private int processedCount = 0;
    /**
     * Number of endProcess callbacks so far; reaching photos.size() shuts the executor down and
     * ends processing.
     */
    private int finishedCount = 0;
    private ExecutorService executor;
    /**
     * The data store's photo list, also handed to GalleryAdapter, so selection flags set here and
     * in the adapter act on the same objects.
     */
    private List<CapturedPhoto> photos;
    /**
     * Mode 1 has no named constant and maps to statistic mode 4 when statistics open.
     */
    private int mode; // IMPROVING_FROM_GALLERY = 1; IMPROVING_FROM_RESULTS = 2; IMPROVING_FROM_STATISTICS = 3;
    /**
     * Set to null when the cascade fails to load, and passed as-is to each task.
     */
    private CascadeClassifier faceClassifier;
    private CascadeClassifier eyeClassifier;
    /**
     * Directory from the data store, handed to every task.
     */
    private String outputPath;
    /**
     * Number of selected photos, recomputed from the list in updateCountView and
     * onPhotoCheckChanged; 10 is the minimum needed to continue.
     */
    private int checkedCount;
    private static final int IMPROVING_FROM_RESULTS = 2;
    private static final int IMPROVING_FROM_STATISTICS = 3;
    private static final String TAG = "GalleryActivity";
    /**
     * Read from the "camera_orientation" extra, -1 when absent, and forwarded unchanged to each
     * task.
     */
    private int cameraOrientation = -1;

    static {
        // Native OpenCV code must be loaded before any CascadeClassifier is constructed, so this
        // runs when the class first loads.
        org.opencv.android.OpenCVLoader.initDebug();
        System.loadLibrary("opencv_java3");
    }

    /**
     * Submits the task for the photo at processedCount. Nothing is submitted once every photo has
     * been submitted, or when the list is empty.
     */
    private void processNextPhoto () {
        if (photos.size() > processedCount) {
            executor.execute(new ProcessBitmapTask(handler, this,
                    photos.get(processedCount), faceClassifier, outputPath, eyeClassifier, this, cameraOrientation));
        }
    }

    /**
     * Hides the selection controls while processing runs; showSelectPhotoUi reverses this.
     */
    private void showProcessingUi () {
        findViewById(R.id.close_view).setVisibility(View.GONE);
        findViewById(R.id.info_layout).setVisibility(View.GONE);
        findViewById(R.id.check_view).setVisibility(View.GONE);
        countView.setVisibility(View.GONE);
        titleView.setText(R.string.processing);
    }

    /**
     * Non-cancelable notice shown whenever the selection would fall below the minimum.
     */
    private void showPhotoLimitDialog() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.photo_limit));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("OK", (dialog, id) -> {
            dialog.cancel();
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Clearing the task makes the menu the only activity, discarding this screen and those below
     * it.
     */
    private void goToMenu() {
        Intent intent = new Intent(this, MenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Only "Yes" leaves, going to the menu; "No" just closes the dialog.
     */
    private void confirmExit() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Are you sure?");
        alertDialog.setMessage("Performing this action all experiment data will be lost!");
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", (dialog, which) -> goToMenuOnConfirm(dialog, which));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", (dialog, which) -> {});
        alertDialog.show();
    }

    /**
     * The mode travels to the statistics screen as the "statistic_mode" extra.
     */
    private void openStatistics(int mode) {
        Intent intent = new Intent(this, StatisticActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("statistic_mode", mode);
        startActivity(intent);
    }

    /**
     * Shows "checked/total", for example "12/15".
     */
    private void updateCountView(List<CapturedPhoto> list){
        checkedCount = 0;
        for (CapturedPhoto photo : list) {
            if (photo.isSelected()) {
                checkedCount++;
            }
        }

        countView.setText(String.format("%s/%s", checkedCount, list.size()));
    }

    /**
     * Keeps a photo selected only if it was already selected and both pupils are non-null with
     * non-zero x and y. Every other photo is unselected.
     */
    private void validateEyeDetection(List<CapturedPhoto> list) {
        boolean found = false;
        int selected = 0;
        for (CapturedPhoto photo : list) {
            if (photo.isSelected()
                    && photo.getLeftPupil() != null
                    && photo.getLeftPupil().x != 0
                    && (photo.getLeftPupil().y != 0 && photo.getRightPupil() != null)
                    && photo.getRightPupil().x != 0
                    && photo.getRightPupil().y != 0) {
                selected++;
                photo.setSelected(true);
            } else {
                photo.setSelected(false);
                found = true;
            }
        }

        // Shows the dialog only if at least one photo was unselected and fewer than 10 remain. For
        // example, 12 photos with 3 missing a pupil leave 9, so the dialog shows and its OK
        // finishes the activity. A short list whose photos are all valid passes silently.
        if (found && selected < 10) {
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getResources().getString(R.string.fail_photo));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", (dialog, id) -> {
                finishOnDialogOk(dialog, id);
            });
            alertDialogBuilder.create().show();
        }
    }

    /**
     * Opens the crop screen for the first photo's id; with no photos, only a log line is written.
     */
    private void showPhotoFragment() {
        if (photos != null && photos.size() != 0){

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, CropFragment.newInstance(photos.get(0).getId()));
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else {
            Log.i(TAG, "cutPupil PathOriginal=empty");
        }
    }

    /**
     * Shows the selection controls and builds the grid; the close button hides the info panel.
     */
    private void showSelectPhotoUi() {
        findViewById(R.id.close_view).setVisibility(View.VISIBLE);
        findViewById(R.id.info_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.check_view).setVisibility(View.VISIBLE);

        countView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.select_photo);

        // setupRecyclerView also validates eye detection, so entering selection can trigger the
        // fail dialog.
        setupRecyclerView();

        findViewById(R.id.close_view).setOnClickListener(this::hideInfoLayout);
    }

    /**
     * CascadeClassifier reads from a file path, so the raw resource is first copied into the
     * private "cascade" directory in 4096-byte chunks.
     */
    private void loadEyeCascade(){
        InputStream inputStream = getResources().openRawResource(R.raw.haarcascade_eye);
        File cascadeDir = getDir("cascade", Context.MODE_PRIVATE);
        File cascadeFile = new File(cascadeDir, "haarcascade_eye.xml");
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(cascadeFile);
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "cascadeClassifierEye = new CascadeClassifier");
        eyeClassifier = new CascadeClassifier(cascadeFile.getAbsolutePath());
        eyeClassifier.load(cascadeFile.getAbsolutePath());
        // An empty classifier means the file did not parse; tasks then receive null for the eye
        // classifier.
        if (eyeClassifier.empty()) {
            eyeClassifier = null;
            Log.i(TAG, "cascadeClassifierEye.empty()");
        } else {
            Log.i(TAG, "cascadeClassifierEye.no_empty()");
        }
    }

    /**
     * Same copy-and-load steps as loadEyeCascade, for the frontal face cascade.
     */
    private void loadFaceCascade() {
        InputStream inputStream = getResources().openRawResource(R.raw.haarcascade_frontalface_alt);
        File cascadeDir = this.getDir("cascade", Context.MODE_PRIVATE);
        File cascadeFile = new File(cascadeDir, "haarcascade_frontalface_alt.xml");

        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(cascadeFile);
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.i("CameraOpenCV", "cascadeClassifierFace = new CascadeClassifier");
        faceClassifier = new CascadeClassifier(cascadeFile.getAbsolutePath());
        faceClassifier.load(cascadeFile.getAbsolutePath());

        if (faceClassifier.empty()) {
            faceClassifier = null;
            Log.i("CameraOpenCV", "cascadeClassifierFace.empty()");
        } else {
            Log.i("CameraOpenCV", "cascadeClassifierFace.no_empty()");
        }
    }

    /**
     * Cascades must be loaded first, because each task reads the classifier fields when it is
     * constructed.
     */
    private void initializeAndStart() {
        initOpenCvDependencies();
        processNextPhoto();
    }

    private void setupRecyclerView() {
        // The card margin is applied as the grid's start margin.
        int margin = (int) (getResources().getDimension(R.dimen.card_gallery_margin));
        recyclerView = findViewById(R.id.image_recycler_view);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.setMarginStart(margin);
        recyclerView.setLayoutParams(layoutParams);
        int numberOfColumns = getResources().getInteger(R.integer.num_columns_gallery);
        recyclerView.setLayoutManager(new GridLayoutManager(this, numberOfColumns));
        SpacingItemDecoration spacing = new SpacingItemDecoration();
        spacing.setSpacing(0, (int) (getResources().getDimension(R.dimen.space_bottom_recycler)));
        // The span count given to the decoration is the photo count, so bottom spacing lands on
        // the last photo and, for an even count, on the one before it.
        spacing.setSpanCount(photos.size());
        recyclerView.addItemDecoration(spacing);
        // Validation runs before the adapter is created, so the first bind and the count view
        // already show the corrected selection.
        validateEyeDetection(photos);
        adapter = new GalleryAdapter(this, photos, this);
        recyclerView.setAdapter(adapter);
        updateCountView(photos);
    }

    private void initOpenCvDependencies() {
        Log.i("CameraOpenCV", "initializeOpenCVDependencies start");
        loadFaceCascade();
        loadEyeCascade();
        Log.i("CameraOpenCV", "initializeOpenCVDependencies end");
    }

    /**
     * Full refresh; it is posted from onPhotoCheckChanged so that it runs after the adapter's
     * click handling returns.
     */
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void finishOnDialogOk (DialogInterface dialog, int id) {
        dialog.cancel();
        finish();
    }

    /**
     * Hides the info panel and the close button that was tapped.
     */
    private void hideInfoLayout (View v) {
        findViewById(R.id.info_layout).setVisibility(View.GONE);
        v.setVisibility(View.GONE);
    }

    private void finishOnFailDialogOk (DialogInterface dialog, int id) {
        dialog.cancel();
        finish();
    }

    private void goToMenuOnConfirm (DialogInterface dialog, int which) {
        goToMenu();
    }

    /**
     * Non-cancelable; OK finishes the activity.
     */
    private void showFailDialog() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.fail_photo));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("OK", (dialog, id) -> {
            finishOnFailDialogOk(dialog, id);
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Called once per finished photo. Only the call that brings finishedCount to photos.size()
     * acts, and it stops the executor first.
     */
    @Override
    public void endProcess() {
        finishedCount++;
        if (finishedCount == photos.size()) executor.shutdown();
        // The isFinishing check skips UI work once the activity is closing. In mode 3 the user
        // goes straight to selection.
        if (finishedCount == photos.size() && !isFinishing() && mode == IMPROVING_FROM_STATISTICS) {
            Log.i(TAG, " endProcess:IMPROVING_FROM_STATISTICS mode = " + mode);
            progressBar.setVisibility(View.GONE);
            showSelectPhotoUi();
            progressText.setVisibility(View.GONE);
        } else if (finishedCount == photos.size() && !isFinishing() && mode == 1) {
            Log.i(TAG, " endProcess:GalleryActivity mode = " + mode);
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            App.getDataStore().calculateGaze(new ResultCallback<List<GazeSample>>() {
                @Override
                public void onError(Throwable e) {
                    showFailDialog();
                }

                @Override
                public void onComplete() { }

                @Override
                public void onSuccess(List<GazeSample> result) {
                    if (result == null || result.size() < 10) {
                        showFailDialog();
                        return;
                    }
                    if (mode == IMPROVING_FROM_STATISTICS) {
                        openStatistics(IMPROVING_FROM_STATISTICS);
                    } else if (mode == 1) {
                        // Mode 1 opens statistics as mode 4.
                        openStatistics(4);
                    }
                    // Finishing removes the gallery, so going back from statistics does not return
                    // here.
                    finish();
                }
            });
        }
    }

    /**
     * Called by GalleryAdapter after a tap. If the count changed and fell under 10, the tapped
     * photo is reselected and the dialog is shown. Example: with 10 checked, unchecking one
     * recounts 9, so the photo is checked again and the count returns to 10, leaving the count
     * text unchanged.
     */
    @Override
    public void onPhotoCheckChanged(final List<CapturedPhoto> photoList, final int position) {
        // Checking activity state.
        Lifecycle.State state = getLifecycle().getCurrentState();
        // Callbacks arriving while the activity is not resumed are ignored, so checkedCount keeps
        // its previous value.
        if (!state.isAtLeast(Lifecycle.State.RESUMED)) return;

        // Calculating count of checked photos
        int oldCheckedCount = checkedCount;
        checkedCount = 0;
        for (CapturedPhoto photo : photoList) {
            if (photo.isSelected()) {
                checkedCount++;
            }
        }

        // If photo limit reached - the photo checked again
        if (oldCheckedCount != checkedCount && checkedCount < 10) {
            Log.i(TAG, "changeCount:showCheckedPhotoLimitDialog");
            showPhotoLimitDialog();
            photos.get(position).setSelected(true);
            checkedCount++;
            // Posted so that the full refresh runs after the adapter's own notifyItemChanged and
            // click handling finish.
            recyclerView.post(() -> refreshAdapter());
        }

        // The text updates only on a real change, so a reverted uncheck leaves it as it was.
        if (oldCheckedCount != checkedCount) {
            countView.setText(String.format("%s/%s", checkedCount, photoList.size()));
        }
    }

    /**
     * Mode 2 leaves normally, mode 3 asks before discarding data, and any other mode blocks back
     * while processing runs.
     */
    @Override
    public void onBackPressed() {
        if (mode == IMPROVING_FROM_RESULTS){
            super.onBackPressed();
        } else if (mode == IMPROVING_FROM_STATISTICS) {
            confirmExit();
        } else {
            Toast.makeText(this, "Wait for photo processing to finish", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                finish();
                break;
            case R.id.check_view:
                Log.i(TAG, " onClick, R.id.check_view  photoModelList.size= " + photos.size());
                // Every target needs at least 10 checked photos; otherwise the limit dialog shows.
                // Mode 1 maps to statistic mode 4.
                if (checkedCount >= 10 && mode == IMPROVING_FROM_RESULTS) {
                    openStatistics(IMPROVING_FROM_RESULTS);
                } else if (checkedCount >= 10 && mode == IMPROVING_FROM_STATISTICS) {
                    openStatistics(IMPROVING_FROM_STATISTICS);
                } else if (checkedCount >= 10 && mode == 1) {
                    openStatistics(4);
                } else {
                    showPhotoLimitDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column count is re-read because resource qualifiers can give a different value after
        // rotation; 2 is the fallback.
        int numberOfColumns = getResources() != null ? getResources().getInteger(R.integer.num_columns_gallery) : 2;
        if (recyclerView != null) recyclerView.setLayoutManager(new GridLayoutManager(this, numberOfColumns));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        OrientationUtils.lockPortraitIfPhone(this);
        findViewById(R.id.check_view).setOnClickListener(this);
        findViewById(R.id.back_view).setOnClickListener(this);
        countView = findViewById(R.id.count_view);
        // Every photo starts selected; validateEyeDetection later drops those without pupils.
        photos = App.getDataStore().getPhotos();
        for (CapturedPhoto photo : photos) {
            photo.setSelected(true);
        }
        totalCount = photos.size();
        progressText = findViewById(R.id.progress_text_view);
        progressBar = findViewById(R.id.progress_bar);
        titleView = findViewById(R.id.top_bar_title);
        outputPath = App.getDataStore().getPhotoDirectory(getResources());
        // Stays 0 without an intent; with an intent, a missing "re_process_type" gives -1.
        int reProcessType = 0;
        Intent intent = getIntent();
        if (intent != null) {
            // "history_mode" defaults to 1, the mode that processes every photo.
            mode = intent.getIntExtra("history_mode", 1);
            cameraOrientation = intent.getIntExtra("camera_orientation", -1);
            reProcessType = intent.getIntExtra("re_process_type", -1);
        } else {
            mode = 1;
        }

        // Mode 2 skips processing and goes to selection at once.
        if (mode == IMPROVING_FROM_RESULTS) {
            progressBar.setVisibility(View.GONE);
            showSelectPhotoUi();
            return;
        }

        if (mode == IMPROVING_FROM_STATISTICS) {
            showPhotoFragment();
            // Reprocesses only when the client's processing type is 2 and the intent asks for type
            // 3. The type is then set to 3, so later entries see it.
            boolean processingMode = App.getDataStore().getClient().getProcessingType() == 2
                    && reProcessType == IMPROVING_FROM_STATISTICS;
            if (processingMode) {
                App.getDataStore().getClient().setProcessingType(IMPROVING_FROM_STATISTICS);
                // start processing images
                executor = Executors.newFixedThreadPool(processorCount);
                handler = new Handler(Looper.getMainLooper());
                initializeAndStart();
                showProcessingUi();
                return;
            }

            // Otherwise the type is set to 3 if it already was 3 or the intent asked for
            // reprocessing, and selection is shown directly.
            boolean processingIsNotInitialized = App.getDataStore().getClient().getProcessingType() == 3
                    || reProcessType == IMPROVING_FROM_STATISTICS;
            if (processingIsNotInitialized) {
                App.getDataStore().getClient().setProcessingType(IMPROVING_FROM_STATISTICS);
            }

            progressBar.setVisibility(View.GONE);
            showSelectPhotoUi();
            return;
        }
        // Default path for mode 1 and any other value: process every photo, with the main-looper
        // handler given to each task.
        executor = Executors.newFixedThreadPool(processorCount);
        handler = new Handler(Looper.getMainLooper());
        initializeAndStart();

        showProcessingUi();
    }

    /**
     * Advances to the next photo and submits it; once processedCount reaches the photo count,
     * nothing more is submitted. Example: with 5 photos, the first call submits index 1 and shows
     * "1/5".
     */
    @Override
    public void nextProcess() {
        Log.i("GalleryActivity", " nextProcess: iCountProcess = " + processedCount);
        processedCount++;
        if (processedCount == photos.size()) {
            return;
        }
        executor.execute(new ProcessBitmapTask(handler, this,
                photos.get(processedCount), faceClassifier, outputPath, eyeClassifier, this, cameraOrientation));
        progressText.setText(String.format("%s/%s", processedCount, totalCount));
    }
}
