// Stand-in for MPAndroidChart 3.1 XAxis: an axis with labels on the top or the bottom.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public XAxisPosition getPosition() { return mPosition; }

    public void setPosition(XAxisPosition position) { mPosition = position; }
}
