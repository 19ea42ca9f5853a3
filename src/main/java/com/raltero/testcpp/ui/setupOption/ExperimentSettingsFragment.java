/*
 * Builds a new-session form in one of two modes chosen by the "type" argument. In mode 1 the user
 * enters a name and picks images: once at least 20 come back, they are stored with timestamps
 * spaced 200 ms apart, together with a new session, and the gallery opens. Any other type instead
 * shows resolution, shot-count and direction controls, and the start button stores a configured
 * session before opening the tutorial or the camera. The direction labels, the seek bar and the
 * switch all share selectedValue, and each of them updates the highlight through highlightOption.
 */
package com.raltero.testcpp.ui.setupOption;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bvgsoftwaregroup.eyetracker.R;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.raltero.testcpp.App;
import com.raltero.testcpp.core.model.CapturedPhoto;
import com.raltero.testcpp.core.model.ClientSession;
import com.raltero.testcpp.prefs.AppPreferences;
import com.raltero.testcpp.ui.camera.Camera2Activity;
import com.raltero.testcpp.ui.camera.CameraHelper;
import com.raltero.testcpp.ui.gallery.GalleryActivity;
import com.raltero.testcpp.ui.tutorialScreens.TutorialActivity;

import java.util.ArrayList;
import java.util.List;

public class ExperimentSettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate; the value 1 selects image-picker mode, and anything
     * else, including 0 when no arguments were set, selects camera-settings mode.
     */
    private int type;
    private TextInputEditText nameEditText;
    private TextInputLayout nameInputLayout;
    private Spinner photoResolutionSpinner;
    private Spinner shotsSpinner;
    private SeekBar seekBar;
    private TextView horizontalView;
    private TextView verticalView;
    private TextView mixedView;
    private SwitchMaterial directionSwitch;
    private ScrollView scrollView;
    /**
     * 1-based direction choice, where 1, 2 and 3 highlight the horizontal, vertical and mixed
     * labels; it starts at 1 to match the initially highlighted horizontal label.
     */
    private int selectedValue = 1;

    /**
     * The type travels in the argument bundle rather than a field, so the fragment framework
     * restores it when it recreates the fragment.
     */
    public static ExperimentSettingsFragment newInstance(int type) {
        ExperimentSettingsFragment fragment = new ExperimentSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_experiment_settings,container, false);
        v.findViewById(R.id.start_view).setOnClickListener(this);
        nameEditText = v.findViewById(R.id.name_edit_text);
        nameEditText.requestFocus();
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the error once the text reaches exactly 3 characters, the minimum that
                // the start check in onClick accepts.
                if (s.length() == 3) {
                    nameInputLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // The watcher above reads this field only when text changes, which happens after this
        // assignment.
        nameInputLayout = v.findViewById(R.id.name_text_input);
        // Picker mode hides the optional settings and shows an info panel that can be dismissed.
        if (type == 1) {
            v.findViewById(R.id.optional_view_layout).setVisibility(View.GONE);
            // The close view hides both the panel and itself.
            v.findViewById(R.id.close_view).setOnClickListener(view -> {
                v.findViewById(R.id.close_layout).setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            });
            ((TextView) v.findViewById(R.id.info_view)).setText(R.string.info_text_for_experiment_settings);
        } else {
            // In this branch the fields for the spinners, labels, switch, seek bar and scroll view
            // get assigned; picker mode leaves them null.
            v.findViewById(R.id.close_view).setVisibility(View.GONE);
            v.findViewById(R.id.close_layout).setVisibility(View.GONE);
            photoResolutionSpinner = v.findViewById(R.id.photo_resolution_view);
            shotsSpinner = v.findViewById(R.id.number_of_shots_view);
            Size[] sizes = getPhotoSizes();
            // With no camera data the resolution spinner keeps no adapter, and startExperiment
            // then saves the first size's position.
            if (sizes != null) {
                ArrayList<String> list = new ArrayList<>();
                for (Size s : sizes) {
                    // Each entry is the size as text, such as "1920x1080", followed by the
                    // aspect-ratio label from CameraHelper.
                    list.add(s.toString() + CameraHelper.getAspectRatioLabel(s.getWidth(), s.getHeight()));
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(v.getContext(), R.layout.spinner_item, list);
                photoResolutionSpinner.setAdapter(adapter);
                // Restores the saved index, and startExperiment writes the current index back, so
                // the resolution choice persists between visits.
                photoResolutionSpinner.setSelection(AppPreferences.getPhotoSize(v.getContext()));
            }
            horizontalView = v.findViewById(R.id.horizontal_view);
            horizontalView.setOnClickListener(this);
            verticalView = v.findViewById(R.id.vertical_view);
            verticalView.setOnClickListener(this);
            mixedView = v.findViewById(R.id.mixed_view);
            mixedView.setOnClickListener(this);
            setOptionHighlighted(horizontalView, true);
            directionSwitch = v.findViewById(R.id.direction_switch);
            directionSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onDirectionChanged(compoundButton, isChecked));
            seekBar = v.findViewById(R.id.seek_bar);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Log.i("ExperimentSettings", "onStartTrackingTouch = " + progress);
                    // Progress values 0, 1 and 2, set by the label clicks in onClick, become
                    // options 1, 2 and 3.
                    selectedValue = progress + 1;
                    highlightOption(selectedValue);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    Log.i("ExperimentSettings", "onProgressChanged");
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Log.i("ExperimentSettings", "onStopTrackingTouch");
                }
            });
            scrollView = v.findViewById(R.id.experiment_scroll_view);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // A label click only moves the seek bar; onProgressChanged then updates selectedValue and
        // the highlight, so both inputs go through one path.
        switch (v.getId()) {
            case R.id.horizontal_view:
                seekBar.setProgress(0);
                break;
            case R.id.vertical_view:
                seekBar.setProgress(1);
                break;
            case R.id.mixed_view:
                seekBar.setProgress(2);
                break;
            case R.id.back_view:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.start_view:
                nameInputLayout.setError(null);
                // A name shorter than 3 characters shows the error and scrolls to the top;
                // scrollView is null in picker mode, hence the check.
                if (nameEditText == null || nameEditText.getText() == null || nameEditText.getText().length() < 3) {
                    nameInputLayout.setError("Name should be at least 3 characters long.");
                    if (scrollView != null) {
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                } else if (type == 1) {
                    openImagePicker();
                } else {
                    startExperiment();
                }
                break;
        }

    }

    /**
     * Recolours only the top compound drawable (index 1 of left, top, right, bottom). With no top
     * drawable it returns before touching the text colour. Highlighted means a blue icon and black
     * text, otherwise both are gray. The same drawable is then set back as the only compound
     * drawable, with its existing bounds.
     */
    private void setOptionHighlighted(TextView textView, boolean isHighlighted) {
        Drawable imageView = textView.getCompoundDrawables()[1];
        if (imageView == null) return;
        int imageColor = 0;
        int textColor = 0;
        if (isHighlighted) {
            imageColor = R.color.blue_icon;
            textColor = R.color.colorBlack;
        } else {
            imageColor = R.color.gray_icon;
            textColor = R.color.gray_icon;
        }
        textView.setTextColor(getResources().getColor(textColor));
        imageView.setColorFilter(new PorterDuffColorFilter(getResources().getColor(imageColor), PorterDuff.Mode.SRC_IN));
        textView.setCompoundDrawables(null, imageView, null, null);
    }

    /**
     * Switching off highlights option 0, which matches no label, and disables the seek bar and
     * labels. selectedValue is kept, so with a value of 2, switching off greys everything out and
     * switching back on highlights vertical again.
     */
    private void onDirectionChanged(CompoundButton buttonView, boolean isChecked) {
        int direction = isChecked ? selectedValue : 0;
        highlightOption(direction);
        seekBar.setEnabled(isChecked);
        horizontalView.setClickable(isChecked);
        verticalView.setClickable(isChecked);
        mixedView.setClickable(isChecked);
    }

    private void openCamera() {
        if (getActivity() == null) return;
        Intent intent = new Intent(getActivity(), Camera2Activity.class);
        startActivity(intent);
    }

    private void startExperiment() {
        if (getContext() == null) return;
        // An invalid position (-1) is clamped to 0 before saving.
        AppPreferences.setPhotoSize(getContext(), Math.max(0, photoResolutionSpinner.getSelectedItemPosition()));
        // Expects the selected item to be a String of digits, such as "10" becoming 10; any other
        // item fails the cast or the parse.
        int numberOfShots = Integer.parseInt((String)shotsSpinner.getSelectedItem());
        Log.i("ExperimentSettings", "(Integer) number_of_shots_view.getSelectedItem()" + numberOfShots);
        // The name falls back to "no name" only when the editable is null; validation in onClick
        // has already required at least 3 characters.
        ClientSession session = new ClientSession(nameEditText.getText() != null ? nameEditText.getText().toString() : "no name", 2, 0L);
        // A direction of 0 means no direction.
        session.setShotCount(numberOfShots);
        session.setDirection(directionSwitch.isChecked() ? selectedValue : 0);
        // The session is stored before either the tutorial or the camera is launched.
        App.getDataStore().setClient(session);
        if (new AppPreferences(getContext()).shouldShowCameraTutorial()) {
            openTutorial();
        } else {
            openCamera();
        }
    }

    /**
     * Exactly one label is highlighted for options 1 to 3; any other value, such as the 0 from
     * onDirectionChanged, leaves all three gray.
     */
    private void highlightOption(int option) {
        setOptionHighlighted(horizontalView, option == 1);
        setOptionHighlighted(verticalView, option == 2);
        setOptionHighlighted(mixedView, option == 3);
    }

    private void openImagePicker() {
        launchImagePicker();
    }

    /**
     * Returns null when there is no activity, no camera service or no stream configuration map, or
     * when camera access throws. Otherwise it returns the YUV_420_888 output sizes after
     * CameraHelper filtering.
     */
    private Size[] getPhotoSizes() {
        if (getActivity() == null) return null;
        CameraManager cameraManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null) return null;
        try {
            // with exactly two cameras the second one is used, otherwise the first
            CameraCharacteristics cc = cameraManager.getCameraCharacteristics(cameraManager.getCameraIdList()[(cameraManager.getCameraIdList().length == 2) ? 1 : 0]);
            StreamConfigurationMap smap = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (smap != null) {
                Size[] sizes = smap.getOutputSizes(ImageFormat.YUV_420_888);
                return CameraHelper.filterSizes(sizes);
            }
        } catch (CameraAccessException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("ExperimentSettings", "onActivityResult");
        // Runs only for results that ImagePicker recognises as its own; other results are ignored.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            List<Image> images = ImagePicker.getImages(data);
            // Needs at least 20 images (size above 19); smaller or null selections only produce
            // the toast.
            if ((images != null) && (images.size() > 19)) {
                List<CapturedPhoto> photos = new ArrayList<>();
                // Gives each image a synthetic time 200 ms after the previous one, starting 200 ms
                // after now. With 20 images the first gets now+200 and the last now+4000.
                long timeStamp = System.currentTimeMillis();
                for (Image i : images) {
                    Log.i("MainActivity", "path." + i.getPath());
                    timeStamp += 200L;
                    photos.add(new CapturedPhoto(i.getPath(), timeStamp));
                }
                // This session gets the same name handling as startExperiment but no shot count or
                // direction; it and the photos are stored even if the activity is gone before the
                // check below.
                App.getDataStore().setClient(new ClientSession(nameEditText.getText() != null ? nameEditText.getText().toString() : "no name", 2, 0L));
                App.getDataStore().setPhotos(photos);
                if (getActivity() == null) return;
                Intent intent = new Intent(getActivity(), GalleryActivity.class);
                startActivity(intent);
            } else if (getContext() != null) {
                Toast.makeText(getContext(), "Select more than 20 photos", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void launchImagePicker() {
        if (getActivity() == null) return;
        // The picker is created for this fragment, so its result comes back through this
        // fragment's onActivityResult. It allows multiple selection up to 50 images, without the
        // in-picker camera.
        final ImagePicker imagePicker = ImagePicker.create(this);
        imagePicker.multi();
        imagePicker.showCamera(false);
        imagePicker.limit(50);
        imagePicker.start();
    }

    private void openTutorial() {
        if (getActivity() == null) return;
        Intent intent = new Intent(getActivity(), TutorialActivity.class);
        startActivity(intent);
    }
}
