// Stand-in for MPAndroidChart 3.1 BarChart: draws plain bars from the base line to each value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {

    private boolean mDrawBarShadow = false;
    private boolean mFitBars = false;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Kept; no shadow is drawn. */
    public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }

    /** When on, the x range grows by half a bar at each end so the outer bars show whole. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
        invalidate();
    }

    @Override
    protected float getXPadding() {
        return mFitBars ? mData.getBarWidth() / 2f : 0f;
    }

    @Override
    protected void drawData(Canvas canvas, Paint paint) {
        float half = mData.getBarWidth() / 2f;
        float min = getAxisLeft().mAxisMinimum, max = getAxisLeft().mAxisMaximum;
        float base = py(Math.max(min, Math.min(max, 0f)));
        paint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float y = py(e.getY());
                paint.setColor(set.getColor(i));
                canvas.drawRect(px(e.getX() - half), Math.min(y, base), px(e.getX() + half), Math.max(y, base), paint);
            }
        }
    }
}
