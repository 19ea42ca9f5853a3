package com.raltero.testcpp.fragments;

/**
 * Registers and removes the handlers that are asked first when back is pressed.
 */
public interface BackHandlerHost {
    void addBackHandler(BackHandler handler);
    void removeBackHandler(BackHandler handler);
}
