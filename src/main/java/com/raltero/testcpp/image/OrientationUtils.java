/*
 * Locks an activity to portrait unless the isTablet boolean resource is true, leaving rotation
 * free on devices whose resources mark them as tablets.
 */
package com.raltero.testcpp.image;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

import android.app.Activity;

import com.bvgsoftwaregroup.eyetracker.R;

public class OrientationUtils {

    public static void lockPortraitIfPhone(Activity activity) {
        boolean isTablet = activity.getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            activity.setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
