package com.raltero.testcpp.pupil.view;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;

/**
 * Labels the charts' time axis: a value in seconds, e.g. 1.25 shows as "1.25 s".
 */
public class TimeAxisFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return String.format(Locale.US, "%.2f s", value);
    }
}
