// Stand-in for MPAndroidChart 3.1 YAxis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private boolean mDrawZeroLine = false;

    /** Kept; the stand-in draws no separate zero line. */
    public void setDrawZeroLine(boolean enabled) { mDrawZeroLine = enabled; }
}
