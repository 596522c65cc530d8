// A small stand-in for MPAndroidChart's Description, written for this project.
package com.github.mikephil.charting.components;

/** The chart description; this project only switches it off, and this stand-in draws no description text. */
public class Description extends ComponentBase {
}
