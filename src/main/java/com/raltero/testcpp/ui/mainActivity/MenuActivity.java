/*
 * Hosts a bottom-navigation screen that swaps between a take-photo, a history and a feedback
 * fragment, building a fresh fragment on every selection and showing it through FragmentHelper.
 * Fragments register as back handlers through onItemSelected and onItemDeselected; on back every
 * live handler is asked, and on a tab other than take-photo an unconsumed back returns to that tab
 * instead of leaving. A start alert, whose checkbox saves whether the start tutorial counts as
 * seen, appears on launch when preferences ask for it and the intent does not suppress it, and
 * again whenever TakePhotoFragment requests info.
 */
package com.raltero.testcpp.ui.mainActivity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bvgsoftwaregroup.eyetracker.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raltero.testcpp.image.OrientationUtils;
import com.raltero.testcpp.core.util.FragmentHelper;
import com.raltero.testcpp.prefs.AppPreferences;
import com.raltero.testcpp.fragments.SelectionListener;
import com.raltero.testcpp.fragments.Validatable;
import com.raltero.testcpp.fragments.feedback.FeedbackFragment;
import com.raltero.testcpp.fragments.photo.TakePhotoFragment;
import com.raltero.testcpp.ui.history.HistoryFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class MenuActivity extends AppCompatActivity implements SelectionListener, TakePhotoFragment.InfoListener {

    /**
     * Its selected item id decides how back behaves.
     */
    private BottomNavigationView navigationView;
    /**
     * Kept across selections, so an item id matching no case re-shows the previous fragment.
     */
    private Fragment currentFragment;

    /**
     * Weak references, so the list does not keep the handlers alive; cleared entries are skipped,
     * not removed, when back is pressed.
     */
    private final ArrayList<WeakReference<Validatable>> backHandlers = new ArrayList<>();

    // Asks every registered handler; true if at least one of them returned true.
    private boolean anyBackHandlerConsumes() {
        boolean result = false;

        for (WeakReference<Validatable> handlerRef : backHandlers) {
            Validatable handler = handlerRef.get();
            if (handler != null) {
                // No early exit: every live handler's isValid runs even after one returned true,
                // e.g. handlers answering false, true, false give true with all three called.
                boolean consumes = handler.isValid();
                if (!result) {
                    result = consumes;
                }
            }
        }

        return result;
    }

    private boolean onNavItemSelected(MenuItem item) {
        // Checked by hand because returning false below tells BottomNavigationView not to mark the
        // item selected itself.
        item.setChecked(true);

        switch (item.getItemId()) {
            case R.id.take_photo_menu: {
                TakePhotoFragment fragment = new TakePhotoFragment();
                fragment.setListener(this);
                currentFragment = fragment;
                break;
            }

            case R.id.history_menu: {
                HistoryFragment fragment = new HistoryFragment();
                currentFragment = fragment;
                break;
            }

            case R.id.feedback_menu: {
                FeedbackFragment fragment = new FeedbackFragment();
                currentFragment = fragment;
                break;
            }
        }

        // A new fragment instance is shown on every selection, so this activity keeps no fragment
        // state between tab switches.
        FragmentHelper.showFragment(this, currentFragment, false);
        return false;
    }

    private void showStartAlert(AppPreferences preferences) {

        CheckBox checkBox = findViewById(R.id.alert_check_box);
        // Ticked means the start tutorial no longer needs showing, so the box reflects the saved
        // preference each time the alert opens.
        checkBox.setChecked(!preferences.shouldShowStartTutorial());

        findViewById(R.id.start_alert_layout).setVisibility(View.VISIBLE);

        // Close hides the alert without touching preferences; only OK saves the checkbox. Both
        // listeners are set again on each call, replacing earlier ones.
        findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.start_alert_layout).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ticked marks the start tutorial seen, unticked resets it to show again.
                if (checkBox.isChecked()) {
                    preferences.markStartTutorialSeen();
                } else {
                    preferences.resetStartTutorial();
                }

                findViewById(R.id.start_alert_layout).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Handlers are asked first on every back press, so their isValid calls run even on the
        // take-photo tab.
        boolean handled = anyBackHandlerConsumes();

        // On the take-photo tab back takes the default action; elsewhere it returns to take-photo
        // unless a handler consumed it, in which case nothing happens here.
        if (navigationView.getSelectedItemId() == R.id.take_photo_menu) {
            super.onBackPressed();
        } else if (!handled) {
            navigationView.setSelectedItemId(R.id.take_photo_menu);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        OrientationUtils.lockPortraitIfPhone(this);

        navigationView = findViewById(R.id.navigation);
        // Set before the selection below so that selecting take-photo runs onNavItemSelected and
        // shows the first fragment.
        navigationView.setOnNavigationItemSelectedListener(item -> onNavItemSelected(item));

        navigationView.setSelectedItemId(R.id.take_photo_menu);

        AppPreferences preferences = new AppPreferences(this);

        // The "is_hide_alert" extra lets the caller suppress the start alert for this launch; a
        // missing intent or extra counts as false.
        boolean isHideAlert = getIntent() != null ? getIntent().getBooleanExtra("is_hide_alert", false) : false;

        if (preferences.shouldShowStartTutorial() && !isHideAlert) {
            showStartAlert(preferences);
        }
    }

    @Override
    public void onInfoRequested() {
        AppPreferences preferences = new AppPreferences(this);
        // Shows the alert whatever the preference says, unlike the check in onCreate.
        showStartAlert(preferences);
    }

    @Override
    public void onItemSelected(Validatable handler) {
        // A handler added twice gets two entries and is asked twice per back press.
        backHandlers.add(new WeakReference<>(handler));
    }

    @Override
    public void onItemDeselected(Validatable handler) {
        Iterator<WeakReference<Validatable>> iterator = backHandlers.iterator();
        while (iterator.hasNext()) {
            WeakReference<Validatable> handlerRef = iterator.next();
            // Compares by identity and removes every matching entry, so duplicates all go in one
            // call.
            if (handlerRef.get() == handler) {
                iterator.remove();
            }
        }
    }
}
