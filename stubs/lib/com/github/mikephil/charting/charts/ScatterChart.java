// Stand-in for MPAndroidChart 3.1 ScatterChart: draws each entry as a small shape.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

public class ScatterChart extends BarLineChartBase<ScatterData> {

    /**
     * The library also offers CROSS, X, CHEVRON_UP and CHEVRON_DOWN, which this stub lacks.
     */
    public enum ScatterShape { SQUARE, CIRCLE, TRIANGLE }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        for (IScatterDataSet set : mData.getDataSets()) {
            float h = dp(set.getScatterShapeSize()) / 2f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = px(e.getX()), y = py(e.getY());
                paint.setColor(set.getColor(i));
                if (set.getScatterShape() == ScatterShape.CIRCLE) {
                    canvas.drawCircle(x, y, h, paint);
                } else if (set.getScatterShape() == ScatterShape.TRIANGLE) {
                    Path p = new Path();
                    p.moveTo(x, y - h);
                    p.lineTo(x + h, y + h);
                    p.lineTo(x - h, y + h);
                    p.close();
                    canvas.drawPath(p, paint);
                } else {
                    canvas.drawRect(x - h, y - h, x + h, y + h, paint);
                }
            }
        }
    }
}
