/*
 * Static helpers pick usable camera preview sizes and label their aspect ratios, and an instance
 * method steps a rotation angle through the four right angles.
 */
package com.raltero.testcpp.ui.camera;

import android.app.Activity;
import android.util.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for camera preview sizes and rotation.
 */
public class CameraHelper {

    CameraHelper(Activity activity) {
    }

    /**
     * Keeps sizes whose width and height are both strictly between 700 and 2000, so 1920x1080
     * stays and 640x480 goes. When fewer than two sizes pass, the unfiltered array is returned
     * instead.
     */
    public static Size[] filterSizes (Size[] sizes) {
        List<Size> filteredSize = new ArrayList<>();
        for(Size size : sizes) {
            if(size.getHeight() > 700 && size.getHeight() < 2000 && size.getWidth() > 700 && size.getWidth() < 2000){
                filteredSize.add(size);
            }
        }
        if(filteredSize.size() > 1) {
            return filteredSize.toArray(new Size[0]);
        }

        return sizes;
    }

    /**
     * Uses integer division, so the sides only need to match after rounding down. 1920x1080 gives
     * 120 and 120 for 16x9, while 640x480 fails 16x9 (40 vs 53) but passes 4x3 (160 vs 160). Sizes
     * that match none get an empty label.
     */
    public static String getAspectRatioLabel(int width, int height) {
        if (width == height) {
            return "(1x1)";
        } else if (width / 16 == height / 9) {
            return "(16x9)";
        } else if (width / 4 == height / 3) {
            return "(4x3)";
        } else {
            return "";
        }
    }

    /**
     * Cycles 0, 90, 180, 270 and back to 0; any other input also maps to 90.
     */
    int nextRotation(int rotation) {
        switch (rotation) {
            case 90:
                return 180;
            case 180:
                return 270;
            case 270:
                return 0;
            case 0:
            default:
                return 90;
        }
    }
}
