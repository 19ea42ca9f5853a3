/*
 * Callback for reporting when a Validatable item is selected or deselected.
 */
package com.raltero.testcpp.fragments;

public interface SelectionListener {
    void onItemSelected(Validatable viewModel);
    void onItemDeselected(Validatable viewModel);
}
