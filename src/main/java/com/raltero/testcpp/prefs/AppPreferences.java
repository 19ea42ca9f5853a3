/*
 * Keeps a photo size number and two tutorial flags in the private app_preferences
 * SharedPreferences file. Static helpers open the file on each call, while instance methods reuse
 * the one fetched in the constructor, and both reach the same stored values. The shouldShow
 * methods return true until a tutorial is marked seen, and the reset methods set it back to true.
 */
package com.raltero.testcpp.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class AppPreferences {
    private final SharedPreferences prefs;

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    private static int readInt(Context context, String key) {
        // A key that was never written reads as 0.
        return getPreferences(context).getInt(key, 0);
    }

    private static void writeInt(Context context, int data, String key) {
        Editor editor = getPreferences(context).edit();
        editor.putInt(key, data);
        // apply updates memory at once and writes to disk in the background, so a following read
        // already sees the new value.
        editor.apply();
    }

    public static int getPhotoSize(Context context) {
        return readInt(context, "number_size_photo");
    }

    public static void setPhotoSize(Context context, int data) {
        writeInt(context, data, "number_size_photo");
    }

    public AppPreferences(Context context) {
        prefs = getPreferences(context);
    }

    public void resetCameraTutorial() {
        Editor editor = prefs.edit();
        editor.putBoolean("camera_tutorial", true);
        editor.apply();
    }
    public void resetStartTutorial() {
        Editor editor = prefs.edit();
        editor.putBoolean("start_tutorial", true);
        editor.apply();
    }

    public void markCameraTutorialSeen() {
        Editor editor = prefs.edit();
        editor.putBoolean("camera_tutorial", false);
        editor.apply();
    }
    public void markStartTutorialSeen() {
        Editor editor = prefs.edit();
        editor.putBoolean("start_tutorial", false);
        editor.apply();
    }

    public boolean shouldShowCameraTutorial() {
        return prefs.getBoolean("camera_tutorial", true);
    }
    public boolean shouldShowStartTutorial() {
        return prefs.getBoolean("start_tutorial", true);
    }
}
