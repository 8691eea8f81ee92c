// Stand-in for MPAndroidChart 3.1 IScatterDataSet: adds the point shape and its size.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.Entry;

public interface IScatterDataSet extends IDataSet<Entry> {

    ScatterChart.ScatterShape getScatterShape();

    /** In dp. */
    float getScatterShapeSize();
}
