// Stand-in for MPAndroidChart 3.1 ScatterDataSet: points with a shape and a size.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> implements IScatterDataSet {

    /**
     * Keeps the shape itself; MPAndroidChart instead stores a renderer built from it.
     */
    private ScatterChart.ScatterShape mShape = ScatterChart.ScatterShape.SQUARE;
    private float mShapeSize = 15f;

    public ScatterDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    @Override
    public ScatterChart.ScatterShape getScatterShape() { return mShape; }

    public void setScatterShape(ScatterChart.ScatterShape shape) { mShape = shape; }

    @Override
    public float getScatterShapeSize() { return mShapeSize; }

    public void setScatterShapeSize(float size) { mShapeSize = size; }
}
