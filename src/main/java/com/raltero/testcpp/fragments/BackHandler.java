package com.raltero.testcpp.fragments;

/**
 * Anything that can handle a back press; handleBack returns true when it did.
 */
public interface BackHandler {
    boolean handleBack();
}
