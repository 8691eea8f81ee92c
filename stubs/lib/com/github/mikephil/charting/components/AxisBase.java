// Stand-in for MPAndroidChart 3.1 AxisBase: range, label count, formatter and line settings.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {

    /** The range in use; recomputed from the data unless set through setAxisMinimum/Maximum. */
    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;
    private boolean mCustomMin = false;
    private boolean mCustomMax = false;

    private int mLabelCount = 6;
    private ValueFormatter mFormatter;
    private boolean mDrawAxisLine = true;
    private boolean mDrawGridLines = true;
    private DashPathEffect mGridDash;

    public float getAxisMinimum() { return mAxisMinimum; }

    public void setAxisMinimum(float min) {
        mCustomMin = true;
        mAxisMinimum = min;
    }

    public float getAxisMaximum() { return mAxisMaximum; }

    public void setAxisMaximum(float max) {
        mCustomMax = true;
        mAxisMaximum = max;
    }

    /** Sets the range from the data's min and max where no custom limit was given. */
    public void calculate(float dataMin, float dataMax) {
        if (!mCustomMin) mAxisMinimum = dataMin;
        if (!mCustomMax) mAxisMaximum = dataMax;
        if (mAxisMaximum <= mAxisMinimum) {
            if (!mCustomMax) mAxisMaximum = mAxisMinimum + 1f;
            else mAxisMinimum = mAxisMaximum - 1f;
        }
    }

    /** Labels are drawn at labelCount + 1 evenly spaced values from minimum to maximum. */
    public int getLabelCount() { return mLabelCount; }

    public void setLabelCount(int count) { mLabelCount = Math.max(1, count); }

    public ValueFormatter getValueFormatter() {
        if (mFormatter == null) mFormatter = new ValueFormatter();
        return mFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) { mFormatter = formatter; }

    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

    /** Line settings are kept; the stand-in draws no axis or grid lines. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }
}
