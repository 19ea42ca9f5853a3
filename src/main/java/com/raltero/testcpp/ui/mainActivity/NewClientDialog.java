/*
 * Collects a client name, a speed mode and, for type 2, a photo count, then stores them as a
 * ClientSession in the app data store. The host activity, when it implements
 * OnTypeSelectedListener, becomes the listener in onCreate. OK first stores the session through
 * createClient and only then passes the dialog's type back, so the host can read the session in
 * its next step. Speed and count taps only change fields and highlights; the dialog closes on
 * cancel or a successful OK and stays open after a failed one.
 */
package com.raltero.testcpp.ui.mainActivity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.bvgsoftwaregroup.eyetracker.R;
import com.raltero.testcpp.App;
import com.raltero.testcpp.image.ScreenMetrics;
import com.raltero.testcpp.core.model.ClientSession;

public class NewClientDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Read from the "type" argument, 0 when absent; decides whether the photo-count tabs appear
     * and is returned unchanged to the listener.
     */
    private int clientType;
    private OnTypeSelectedListener listener;

    private EditText nameEdit;

    private TextView selectedSpeedView;

    /**
     * 3 for low, 2 for middle, 1 for fast, as set in onClick; starts at middle though no speed
     * view is highlighted until one is tapped.
     */
    private int speedMode = 2;
    private TextView photo20View;
    private TextView photo30View;

    private TextView photo40View;
    private TextView photo50View;
    /**
     * One of 20, 30, 40 or 50; only the tabs shown for type 2 change it, so other types keep 20.
     */
    private int photoCount = 20;

    private void highlightSpeed(View view) {

        view.setBackgroundColor(Color.parseColor("#BBDEFB"));
        if (selectedSpeedView != null && selectedSpeedView != view) {
            // Colour 0 is fully transparent, clearing the previous highlight; tapping the same
            // view again keeps it.
            selectedSpeedView.setBackgroundColor(0);
        }

        selectedSpeedView = (TextView) view;
    }

    private boolean createClient() {

        String name = nameEdit.getText().toString();
        // Names that are empty or under three characters are rejected, e.g. "Al" fails and "Ann"
        // passes; nothing is stored on failure.
        if (TextUtils.isEmpty(name) || name.length() < 3) {
            return false;
        }

        // Speed and count are ints passed by value, so taps after OK do not change a stored
        // session.
        ClientSession session = new ClientSession(name, speedMode, 0L);
        session.setShotCount(photoCount);

        // Replaces the data store's client before the listener is called.
        App.getDataStore().setClient(session);

        return true;
    }

    public static NewClientDialog newInstance(int type) {
        NewClientDialog dialog = new NewClientDialog();
        Bundle args = new Bundle();
        // Kept in the fragment arguments so the type survives the dialog being recreated; onCreate
        // reads it back.
        args.putInt("type", type);
        dialog.setArguments(args);

        return dialog;
    }

    private void updatePhotoTabs() {
        // Exactly one tab, the one equal to photoCount, takes the primary colour and the rest turn
        // grey; only reached from a photo tab tap, which exists only for type 2, so all four views
        // are set.
        setTabColor(photo20View, photoCount == 20);
        setTabColor(photo30View, photoCount == 30);
        setTabColor(photo40View, photoCount == 40);
        setTabColor(photo50View, photoCount == 50);
    }

    private void setTabColor(TextView view, boolean isSelected) {
        view.setTextColor(isSelected ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.tab_grey));
    }

    @Override
    public void onResume() {
        super.onResume();

        ScreenMetrics metrics = ScreenMetrics.getInstance(getContext());

        if (requireDialog().getWindow() != null) {
            // Nine tenths of the screen width, divided first: a width of 1080 gives 108*9 = 972,
            // and 1085 also gives 972. Height follows the content, and the size is applied on each
            // resume.
            requireDialog().getWindow().setLayout(metrics.getWidth() / 10 * 9, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            clientType = args.getInt("type", 0);
        }

        // When the host does not implement the interface, listener stays null and OK never gets
        // past the toast.
        if (getContext() instanceof OnTypeSelectedListener) {
            listener = (OnTypeSelectedListener) getContext();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_client_dialog, container, false);

        if (requireDialog().getWindow() != null) {
            // Requesting no title has to happen before the dialog's content is set, which is why
            // it is done while the view is created.
            requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        nameEdit = v.findViewById(R.id.name_view);

        v.findViewById(R.id.cancel_button).setOnClickListener(this);
        v.findViewById(R.id.okey_button).setOnClickListener(this);
        v.findViewById(R.id.low_view).setOnClickListener(this);
        v.findViewById(R.id.middle_view).setOnClickListener(this);
        v.findViewById(R.id.fast_view).setOnClickListener(this);

        // Only type 2 shows and wires the count tabs; for other types the photo views stay null.
        if (clientType == 2) {
            v.findViewById(R.id.number_title).setVisibility(View.VISIBLE);
            v.findViewById(R.id.number_layout).setVisibility(View.VISIBLE);

            photo20View = v.findViewById(R.id.photo_20);
            photo20View.setOnClickListener(this);

            photo30View = v.findViewById(R.id.photo_30);
            photo30View.setOnClickListener(this);

            photo40View = v.findViewById(R.id.photo_40);
            photo40View.setOnClickListener(this);

            photo50View = v.findViewById(R.id.photo_50);
            photo50View.setOnClickListener(this);

            // Matches the default photoCount of 20; the other tabs keep their layout colour until
            // a tap.
            setTabColor(photo20View, true);

        }

        return v;
    }

    @Override
    public void onClick(View view) {

        // Speed and count taps return early and leave the dialog open; cancel and a successful OK
        // fall through to dismiss.
        switch (view.getId()) {

            case R.id.low_view: {
                speedMode = 3;
                highlightSpeed(view);
                return;
            }

            case R.id.middle_view: {
                speedMode = 2;
                highlightSpeed(view);
                return;
            }

            case R.id.fast_view: {
                speedMode = 1;
                highlightSpeed(view);
                return;
            }

            case R.id.photo_20: {
                photoCount = 20;
                updatePhotoTabs();
                return;
            }

            case R.id.photo_30: {
                photoCount = 30;
                updatePhotoTabs();
                return;
            }

            case R.id.photo_40: {
                photoCount = 40;
                updatePhotoTabs();
                return;
            }

            case R.id.photo_50: {
                photoCount = 50;
                updatePhotoTabs();
                return;
            }

            case R.id.cancel_button: {
                break;
            }

            case R.id.okey_button: {

                // The listener is checked first, so createClient does not run without one; either
                // failure shows the name toast and returns, keeping the dialog open.
                if (listener != null && createClient()) {
                    listener.onTypeSelected(clientType);
                } else {
                    Toast.makeText(getContext(), "Fill the name field", Toast.LENGTH_SHORT).show();
                    return;
                }

                break;
            }

            default:
                return;
        }

        dismiss();
    }

    /**
     * Implemented by the host activity; receives the type the dialog was created with.
     */
    public interface OnTypeSelectedListener {
        void onTypeSelected(int typeSelected);
    }
}
