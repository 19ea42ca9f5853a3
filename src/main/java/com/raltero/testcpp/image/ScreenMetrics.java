/*
 * Lazily created singleton that reports the display width and height in pixels. The metrics come
 * from the first Context passed to getInstance, and later calls return that same object whatever
 * Context they pass.
 */
package com.raltero.testcpp.image;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenMetrics {

    static ScreenMetrics instance;
    private Context context;
    private DisplayMetrics displayMetrics;

    private ScreenMetrics(Context context) {
        this.context = context;

        if (displayMetrics == null) {
            displayMetrics = this.context.getResources().getDisplayMetrics();
        }
    }

    public static ScreenMetrics getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenMetrics(context);
        }
        return instance;
    }

    public int getHeight() {
        return displayMetrics.heightPixels;
    }

    public int getWidth() {
        return displayMetrics.widthPixels;
    }
}
