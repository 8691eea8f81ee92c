// Stand-in for MPAndroidChart 3.1 BarLineChartBase: x/y axes, their labels and the data area.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDrawBorders, mDrawGridBackground;
    private boolean mScaleXEnabled = true, mScaleYEnabled = true, mDragEnabled = true;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private float mXMin, mXMax;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return mXAxis; }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    /** Border, grid, scale and drag settings are kept; the stand-in draws no grid and has no gestures. */
    public void setDrawBorders(boolean enabled) { mDrawBorders = enabled; }

    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }

    public boolean isScaleXEnabled() { return mScaleXEnabled; }

    public void setScaleXEnabled(boolean enabled) { mScaleXEnabled = enabled; }

    public boolean isScaleYEnabled() { return mScaleYEnabled; }

    public void setScaleYEnabled(boolean enabled) { mScaleYEnabled = enabled; }

    public boolean isDragEnabled() { return mDragEnabled; }

    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }

    @Override
    public void notifyDataSetChanged() {
        calcMinMax();
        invalidate();
    }

    private void calcMinMax() {
        if (mData == null) return;
        mData.notifyDataChanged();
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        // The library's y axes add 10% of the data range above and below it by default. Here the
        // range is the bare data min and max, so the highest and lowest points sit on the edge of
        // the data area.
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    /** Room added at both ends of the x range, in x units. */
    protected float getXPadding() { return 0f; }

    /** Screen x of a value; valid while drawing. */
    protected float px(float x) {
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    /** Screen y of a value on the left axis; valid while drawing. */
    protected float py(float y) {
        float min = mAxisLeft.mAxisMinimum, max = mAxisLeft.mAxisMaximum;
        return mContent.bottom - (y - min) / (max - min) * mContent.height();
    }

    /** Draws the data sets with px/py, clipped to the data area. */
    protected abstract void drawData(Canvas canvas, Paint paint);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data the library draws its no-data text, while this stub leaves the view blank.
        if (mData == null) return;
        calcMinMax();
        mXMin = mXAxis.mAxisMinimum - getXPadding();
        mXMax = mXAxis.mAxisMaximum + getXPadding();
        float text = dp(10f), gap = dp(4f);
        mPaint.setTextSize(text);
        String[] left = labels(mAxisLeft), right = labels(mAxisRight), xs = labels(mXAxis);
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float xRoom = xs.length > 0 ? text + gap : 0f;
        mContent.set(gap + width(left, gap), gap + (top ? xRoom : 0f),
                getWidth() - gap - width(right, gap), getHeight() - gap - (top ? 0f : xRoom));
        if (mContent.width() <= 0 || mContent.height() <= 0) return;

        for (int i = 0; i < left.length; i++) {
            text(canvas, mAxisLeft, left[i], mContent.left - gap, yLabel(i, left.length, text), Paint.Align.RIGHT);
        }
        for (int i = 0; i < right.length; i++) {
            text(canvas, mAxisRight, right[i], mContent.right + gap, yLabel(i, right.length, text), Paint.Align.LEFT);
        }
        for (int i = 0; i < xs.length; i++) {
            text(canvas, mXAxis, xs[i], px(value(mXAxis, i)),
                    top ? mContent.top - gap : mContent.bottom + gap + text, Paint.Align.CENTER);
        }

        canvas.save();
        canvas.clipRect(mContent);
        mPaint.setStrokeWidth(dp(1.5f));
        drawData(canvas, mPaint);
        canvas.restore();

        // Entry values through each set's formatter, above the point, for entries inside the y range.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The library skips all value labels once the data holds 100 or more entries, its default
        // visible-count limit; this stub draws them for any count.
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (!set.isDrawValuesEnabled()) continue;
            mPaint.setTextSize(dp(set.getValueTextSize()));
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getY() < mAxisLeft.mAxisMinimum || e.getY() > mAxisLeft.mAxisMaximum) continue;
                canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), px(e.getX()), py(e.getY()) - gap, mPaint);
            }
        }
    }

    private float yLabel(int i, int count, float text) {
        return mContent.bottom - i * mContent.height() / (count - 1) + text / 3;
    }

    /** Labels through the axis formatter at labelCount + 1 even steps, none when disabled. */
    private String[] labels(AxisBase axis) {
        // Unless the count is forced, the library rounds the step to a round number, so its labels
        // can differ from these in number and place.
        if (!axis.isEnabled()) return new String[0];
        String[] out = new String[axis.getLabelCount() + 1];
        for (int i = 0; i < out.length; i++) out[i] = axis.getValueFormatter().getFormattedValue(value(axis, i));
        return out;
    }

    private static float value(AxisBase axis, int i) {
        return axis.mAxisMinimum + i * (axis.mAxisMaximum - axis.mAxisMinimum) / axis.getLabelCount();
    }

    private float width(String[] labels, float gap) {
        float w = 0f;
        for (String s : labels) w = Math.max(w, mPaint.measureText(s) + gap);
        return w;
    }

    private void text(Canvas canvas, AxisBase axis, String s, float x, float y, Paint.Align align) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(axis.getTextColor());
        mPaint.setTextAlign(align);
        canvas.drawText(s, x, y, mPaint);
    }
}
