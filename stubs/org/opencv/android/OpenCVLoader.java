/*
 * Stand-in for OpenCV's Android loader (Debian ships OpenCV's Java API but not its Android part):
 * loads the OpenCV Java library under the name the app uses, which the build links to Debian's.
 */
package org.opencv.android;

public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            System.loadLibrary("opencv_java3");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
