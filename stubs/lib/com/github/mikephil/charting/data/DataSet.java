// Stand-in for MPAndroidChart 3.1 DataSet/BaseDataSet: entries, colours and value labels.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    private List<T> mValues;
    private List<Integer> mColors = new ArrayList<>();
    private boolean mDrawValues = true;
    private ValueFormatter mValueFormatter = new ValueFormatter();
    private float mValueTextSize = 17f;

    /** The label names the set in a legend, which this stand-in does not draw. */
    public DataSet(List<T> values, String label) {
        mValues = values == null ? new ArrayList<T>() : values;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public List<T> getValues() { return mValues; }

    public void setValues(List<T> values) { mValues = values == null ? new ArrayList<T>() : values; }

    @Override
    public int getEntryCount() { return mValues.size(); }

    @Override
    public T getEntryForIndex(int index) { return mValues.get(index); }

    public List<Integer> getColors() { return mColors; }

    /** Entry i is drawn in colour i, wrapping round the list. */
    public void setColors(List<Integer> colors) { mColors = colors; }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    @Override
    public int getColor() { return mColors.get(0); }

    @Override
    public int getColor(int index) { return mColors.get(index % mColors.size()); }

    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }

    @Override
    public boolean isDrawValuesEnabled() { return mDrawValues; }

    @Override
    public ValueFormatter getValueFormatter() { return mValueFormatter; }

    public void setValueFormatter(ValueFormatter formatter) { mValueFormatter = formatter; }

    /** In dp. */
    @Override
    public float getValueTextSize() { return mValueTextSize; }

    /**
     * Stores the size as given, whereas MPAndroidChart converts the given dp value to pixels when
     * it is set.
     */
    public void setValueTextSize(float size) { mValueTextSize = size; }
}
