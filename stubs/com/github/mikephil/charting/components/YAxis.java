// A small stand-in for MPAndroidChart's YAxis, written for this project.
package com.github.mikephil.charting.components;

/** A vertical axis of the line chart (left or right side of the plot). */
public class YAxis extends AxisBase {
}
