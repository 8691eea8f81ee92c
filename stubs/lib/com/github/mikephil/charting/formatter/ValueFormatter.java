// Stand-in for MPAndroidChart 3.1 ValueFormatter: turns an axis or entry value into its label.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class ValueFormatter {

    /** Default: whole numbers without decimals, others with one decimal. */
    public String getFormattedValue(float value) {
        if (value == (int) value) return String.valueOf((int) value);
        return String.format(Locale.US, "%.1f", value);
    }
}
