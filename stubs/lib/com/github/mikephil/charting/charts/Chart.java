// Stand-in for MPAndroidChart 3.1 Chart: a view holding chart data, description and legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private boolean mTouchEnabled = true;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Null until data is set. */
    public T getData() { return mData; }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    /** Recomputes the ranges from the data and redraws. */
    public abstract void notifyDataSetChanged();

    public Description getDescription() { return mDescription; }

    public Legend getLegend() { return mLegend; }

    /** Kept; the stand-in has no gestures. */
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }

    /** The stand-in does not animate: the chart is redrawn at once. */
    public void animateX(int durationMillis) { invalidate(); }

    public void animateY(int durationMillis) { invalidate(); }

    public void animateXY(int durationMillisX, int durationMillisY) { invalidate(); }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
