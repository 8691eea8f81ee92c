// Stand-in for MPAndroidChart 3.1 LineDataSet: kept settings; the stand-in chart draws a polyline.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    public enum Mode { LINEAR, CUBIC_BEZIER }

    private Mode mMode = Mode.LINEAR;
    private float mCubicIntensity = 0.2f;
    private boolean mDrawFilled = false;
    private boolean mDrawCircles = true;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public Mode getMode() { return mMode; }

    public void setMode(Mode mode) { mMode = mode; }

    public float getCubicIntensity() { return mCubicIntensity; }

    /**
     * Stores any value, whereas MPAndroidChart clamps the cubic intensity to between 0.05 and 1.
     */
    public void setCubicIntensity(float intensity) { mCubicIntensity = intensity; }

    public void setDrawFilled(boolean filled) { mDrawFilled = filled; }

    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }
}
