/*
 * Progress callbacks implemented by GalleryActivity: nextProcess submits another photo, and
 * endProcess counts one finished.
 */
package com.raltero.testcpp.ui.gallery;

public interface ProcessListener {
    void nextProcess();

    void endProcess();
}
