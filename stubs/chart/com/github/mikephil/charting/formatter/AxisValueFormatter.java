/*
 * Stand-in for the chart library (com.github.mikephil.charting, 3.0.0-beta1 API), which no
 * registry here serves: only the members this app calls, drawn plainly.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface AxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);

    int getDecimalDigits();
}
