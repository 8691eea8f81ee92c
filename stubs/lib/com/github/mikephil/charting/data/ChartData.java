// Stand-in for MPAndroidChart 3.1 ChartData: a chart's data sets and their value ranges.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChartData<T extends IDataSet<? extends Entry>> {

    private final List<T> mDataSets;
    private float mXMin, mXMax, mYMin, mYMax;

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<T>() : dataSets;
        notifyDataChanged();
    }

    @SafeVarargs
    public ChartData(T... dataSets) {
        this(new ArrayList<>(Arrays.asList(dataSets)));
    }

    /** Recomputes the x and y ranges over every entry; all 0 when there are none. */
    public void notifyDataChanged() {
        boolean first = true;
        for (T set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (first) {
                    mXMin = mXMax = e.getX();
                    mYMin = mYMax = e.getY();
                    first = false;
                }
                mXMin = Math.min(mXMin, e.getX());
                mXMax = Math.max(mXMax, e.getX());
                mYMin = Math.min(mYMin, e.getY());
                mYMax = Math.max(mYMax, e.getY());
            }
        }
        // With no entries this stub zeroes every range, whereas MPAndroidChart leaves each minimum
        // at Float.MAX_VALUE and each maximum at -Float.MAX_VALUE.
        if (first) mXMin = mXMax = mYMin = mYMax = 0f;
    }

    public int getDataSetCount() { return mDataSets.size(); }

    public T getDataSetByIndex(int index) { return mDataSets.get(index); }

    public List<T> getDataSets() { return mDataSets; }

    public float getXMin() { return mXMin; }

    public float getXMax() { return mXMax; }

    public float getYMin() { return mYMin; }

    public float getYMax() { return mYMax; }
}
