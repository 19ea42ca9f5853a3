/*
 * Receives the shared photo list and the tapped position after each gallery selection tap.
 */
package com.raltero.testcpp.ui.gallery;

import com.raltero.testcpp.core.model.CapturedPhoto;

import java.util.List;

public interface PhotoCheckListener {
    void onPhotoCheckChanged(final List<CapturedPhoto> photos, final int position);
}
