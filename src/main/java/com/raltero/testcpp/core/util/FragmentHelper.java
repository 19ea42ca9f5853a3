/*
 * Shows a fragment in the activity's main_container, replacing the current one, and ignores a null
 * activity. When addToBackStack is true the swap can be undone with Back, and the navigation view
 * is hidden.
 */
package com.raltero.testcpp.core.util;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bvgsoftwaregroup.eyetracker.R;

public class FragmentHelper {

    public static void showFragment(FragmentActivity activity, Fragment fragment, boolean addToBackStack) {
        if (activity == null) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replacing removes whatever fragment the container held before.
        transaction.replace(R.id.main_container, fragment);

        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        if (addToBackStack) {
            View navigationView = activity.findViewById(R.id.navigation);
            // The activity layout must contain a view with id navigation when addToBackStack is
            // true, since findViewById returns null otherwise; this method never makes it visible
            // again.
            navigationView.setVisibility(View.GONE);
        }
        Log.i("FragmentHelper", "getFragments " + fragmentManager.getFragments().size());
        Log.i("FragmentHelper", "getBackStackEntryCount " + fragmentManager.getBackStackEntryCount());
        // Commit is applied later on the main thread, so the logged counts show the state before
        // this transaction; AndroidX throws IllegalStateException if it is called after the
        // activity state has been saved.
        transaction.commit();
    }
}
