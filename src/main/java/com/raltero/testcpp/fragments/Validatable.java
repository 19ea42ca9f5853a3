/*
 * Contract for objects that can report whether their current state is valid.
 */
package com.raltero.testcpp.fragments;

public interface Validatable {
    boolean isValid();
}
