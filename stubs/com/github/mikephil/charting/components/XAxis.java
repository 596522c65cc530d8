// A small stand-in for MPAndroidChart's XAxis, written for this project.
package com.github.mikephil.charting.components;

/** The horizontal axis of the line chart; its labels sit above (default) or below the plot. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) { this.position = position; }

    public XAxisPosition getPosition() { return position; }
}
