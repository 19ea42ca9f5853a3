/*
 * Drives the menu screen under Robolectric through one first-start session. It covers the start
 * alert on a fresh install and its "don't show again" choice, which is saved in AppPreferences and
 * honoured by a second menu. It then reopens the alert from the photo fragment's info button and
 * closes it. Last, it switches bottom-navigation tabs and checks that back returns to the photo
 * tab instead of closing the screen.
 */
package com.raltero.testcpp.ui.mainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.bvgsoftwaregroup.eyetracker.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raltero.testcpp.fragments.feedback.FeedbackFragment;
import com.raltero.testcpp.fragments.photo.TakePhotoFragment;
import com.raltero.testcpp.prefs.AppPreferences;
import com.raltero.testcpp.ui.history.HistoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void startAlertTabsAndBack() {
        // setup() runs create, start, resume and visible, so the activity's layout and first
        // fragment exist before any view is looked up.
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity activity = controller.get();
        View alert = activity.findViewById(R.id.start_alert_layout);
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);

        // Fresh install: photo tab and the start alert.
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertTrue(fragment(activity) instanceof TakePhotoFragment);

        // "Don't show again" and OK: hidden now and on the next start.
        ((CheckBox) activity.findViewById(R.id.alert_check_box)).setChecked(true);
        activity.findViewById(R.id.buttonOk).performClick();
        assertEquals(View.GONE, alert.getVisibility());
        // The OK click must already have written the choice to preferences, because a new
        // AppPreferences instance reads it back.
        assertFalse(new AppPreferences(activity).shouldShowStartTutorial());
        // A second, separate activity shows that the hidden alert survives a restart, not just the
        // current view state.
        MenuActivity second = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(View.GONE, second.findViewById(R.id.start_alert_layout).getVisibility());

        // The info button reopens it, its box ticked; close hides it.
        fragment(activity).getView().findViewById(R.id.info_menu_view).performClick();
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertTrue(((CheckBox) activity.findViewById(R.id.alert_check_box)).isChecked());
        activity.findViewById(R.id.close_view).performClick();
        assertEquals(View.GONE, alert.getVisibility());

        // Tabs swap the fragment; back from another tab returns to the photo tab.
        navigation.setSelectedItemId(R.id.history_menu);
        // Selecting a tab queues a fragment transaction on the main looper; idling runs it before
        // the container is inspected.
        ShadowLooper.idleMainLooper();
        assertTrue(fragment(activity) instanceof HistoryFragment);
        navigation.setSelectedItemId(R.id.feedback_menu);
        ShadowLooper.idleMainLooper();
        assertTrue(fragment(activity) instanceof FeedbackFragment);
        // Back on a non-photo tab selects take_photo_menu, and the activity keeps running.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.take_photo_menu, navigation.getSelectedItemId());
        assertTrue(fragment(activity) instanceof TakePhotoFragment);
        assertFalse(activity.isFinishing());
    }

    /**
     * Idles the main looper first so pending fragment commits are applied, then returns whatever
     * fragment sits in main_container, or null if none.
     */
    private static androidx.fragment.app.Fragment fragment(MenuActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }
}
