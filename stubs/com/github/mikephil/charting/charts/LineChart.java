// A small stand-in for MPAndroidChart's LineChart, written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

/** Draws each data set as a line through its entries, scaled to the view, with axes and labels. */
public class LineChart extends Chart<LineData> {
    private static final int AXIS_COLOR = Color.GRAY;
    private static final int GRID_COLOR = Color.rgb(220, 220, 220);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final RectF content = new RectF();
    private final List<Float> xLabels = new ArrayList<>();
    private final List<Float> yLabels = new ArrayList<>();
    private boolean pinchZoom;
    private boolean drawGridBackground;
    private boolean drawBorders;
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    /** Kept as a setting only: this stand-in does not zoom. */
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }

    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

    public void setDrawBorders(boolean enabled) { drawBorders = enabled; }

    @Override
    protected boolean hasValues() {
        for (LineDataSet set : data.getDataSets()) if (set != null && set.getEntryCount() > 0) return true;
        return false;
    }

    @Override
    protected void layoutChart() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            if (set == null) continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin == xMax) { xMin -= 0.5f; xMax += 0.5f; }
        xMin -= xAxis.getSpaceMin();
        float range = yMax - yMin;
        if (range == 0f) range = yMin == 0f ? 2f : Math.abs(yMin);
        // Both y axes share one range here: it is built from every data set and uses the larger
        // granularity and space of the two axes. MPAndroidChart instead scales the left and right
        // axes separately, each for the data sets bound to it.
        yMin -= range * 0.1f + Math.max(axisLeft.getSpaceMin(), axisRight.getSpaceMin());
        yMax += range * 0.1f;

        // y labels: about six "round" steps, no finer than the axis granularity
        float yStep = niceStep((yMax - yMin) / 6f, Math.max(axisLeft.getGranularity(), axisRight.getGranularity()));
        yLabels.clear();
        for (long k = (long) Math.ceil(yMin / yStep); k * (double) yStep <= yMax; k++) yLabels.add(k * yStep);

        text.setTextSize(dp(10));
        Paint.FontMetrics fm = text.getFontMetrics();
        float labelHeight = fm.descent - fm.ascent;
        float left = getPaddingLeft() + dp(8);
        float right = getWidth() - getPaddingRight() - dp(8);
        float top = getPaddingTop() + dp(8);
        float bottom = getHeight() - getPaddingBottom() - dp(4) - legend(null, legendColors(), legendLabels(), left, right, 0);
        if (data.isDrawValuesEnabled()) top += labelHeight;
        float yLabelWidth = 0f;
        for (float v : yLabels) yLabelWidth = Math.max(yLabelWidth, text.measureText(axisLeft.getFormattedLabel(v)));
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) left += yLabelWidth + dp(4);
        yLabelWidth = 0f;
        for (float v : yLabels) yLabelWidth = Math.max(yLabelWidth, text.measureText(axisRight.getFormattedLabel(v)));
        if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) right -= yLabelWidth + dp(4);
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom -= labelHeight + dp(4);
            else top += labelHeight + dp(4);
        }
        content.set(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));

        // x labels: from the granularity step up, widened until the labels fit side by side
        float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : niceStep((xMax - xMin) / 6f, 0f);
        for (int tries = 0; tries < 12; tries++) {
            xLabels.clear();
            float width = 0f;
            for (long k = (long) Math.ceil(xMin / step); k * (double) step <= xMax; k++) {
                xLabels.add(k * step);
                width += text.measureText(xAxis.getFormattedLabel(k * step)) + dp(6);
            }
            if (width <= content.width()) break;
            step *= 2f;
        }
    }

    private static float niceStep(float raw, float granularity) {
        if (!(raw > 0f) || Float.isInfinite(raw)) return granularity > 0 ? granularity : 1f;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double norm = raw / magnitude;
        double nice = norm <= 1 ? 1 : norm <= 2 ? 2 : norm <= 5 ? 5 : 10;
        return (float) Math.max(nice * magnitude, granularity);
    }

    private float px(float x) { return content.left + (x - xMin) / (xMax - xMin) * content.width(); }

    private float py(float y) { return content.bottom - (y - yMin) / (yMax - yMin) * content.height(); }

    private List<Integer> legendColors() {
        List<Integer> colors = new ArrayList<>();
        for (LineDataSet set : data.getDataSets()) if (set != null && set.getLabel() != null && !set.getLabel().isEmpty()) colors.add(set.getColor(0));
        return colors;
    }

    private List<String> legendLabels() {
        List<String> labels = new ArrayList<>();
        for (LineDataSet set : data.getDataSets()) if (set != null && set.getLabel() != null && !set.getLabel().isEmpty()) labels.add(set.getLabel());
        return labels;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        if (drawGridBackground) {
            fill.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, fill);
        }
        stroke.setPathEffect(null);
        stroke.setStrokeWidth(dp(1));
        stroke.setColor(GRID_COLOR);
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled())
            for (float v : xLabels) canvas.drawLine(px(v), content.top, px(v), content.bottom, stroke);
        if ((axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) || (axisRight.isEnabled() && axisRight.isDrawGridLinesEnabled()))
            for (float v : yLabels) canvas.drawLine(content.left, py(v), content.right, py(v), stroke);
        stroke.setColor(AXIS_COLOR);
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom : content.top;
            canvas.drawLine(content.left, y, content.right, y, stroke);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled())
            canvas.drawLine(content.left, content.top, content.left, content.bottom, stroke);
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled())
            canvas.drawLine(content.right, content.top, content.right, content.bottom, stroke);
        if (drawBorders) canvas.drawRect(content, stroke);

        for (LineDataSet set : data.getDataSets()) if (set != null && set.getEntryCount() > 0) drawDataSet(canvas, set);
        drawHighlight(canvas);

        text.setTextSize(dp(10));
        text.setColor(Color.BLACK);
        Paint.FontMetrics fm = text.getFontMetrics();
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            text.setTextAlign(Paint.Align.CENTER);
            float baseline = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? content.bottom + dp(4) - fm.ascent : content.top - dp(4) - fm.descent;
            for (float v : xLabels) canvas.drawText(xAxis.getFormattedLabel(v), px(v), baseline, text);
        }
        float middle = (fm.ascent + fm.descent) / 2f;
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            text.setTextAlign(Paint.Align.RIGHT);
            for (float v : yLabels) canvas.drawText(axisLeft.getFormattedLabel(v), content.left - dp(4), py(v) - middle, text);
        }
        if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
            text.setTextAlign(Paint.Align.LEFT);
            for (float v : yLabels) canvas.drawText(axisRight.getFormattedLabel(v), content.right + dp(4), py(v) - middle, text);
        }
        legend(canvas, legendColors(), legendLabels(), getPaddingLeft() + dp(8), getWidth() - getPaddingRight() - dp(8),
                getHeight() - getPaddingBottom() - dp(4));
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        Path line = new Path();
        int n = set.getEntryCount();
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = px(e.getX()), y = py(e.getY());
            if (i == 0) {
                line.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                Entry prev = set.getEntryForIndex(i - 1);
                float x0 = px(prev.getX()), y0 = py(prev.getY());
                float dx = (x - x0) * set.getCubicIntensity();
                line.cubicTo(x0 + dx, y0, x - dx, y, x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        float firstX = px(set.getEntryForIndex(0).getX()), lastX = px(set.getEntryForIndex(n - 1).getX());
        if (set.isDrawFilledEnabled()) {
            Path area = new Path(line);
            area.lineTo(lastX, content.bottom);
            area.lineTo(firstX, content.bottom);
            area.close();
            fill.setColor(set.getFillColor());
            fill.setAlpha(85);
            canvas.drawPath(area, fill);
            fill.setAlpha(255);
        }
        stroke.setColor(set.getColor(0));
        // The line is always 1dp wide in this stub, whereas MPAndroidChart draws it with the data
        // set's own line width.
        stroke.setStrokeWidth(dp(1));
        float[] dash = set.getDashIntervals();
        stroke.setPathEffect(dash == null ? null : new DashPathEffect(dash, set.getDashPhase()));
        canvas.drawPath(line, stroke);
        stroke.setPathEffect(null);

        float radius = dp(set.getCircleRadius());
        text.setTextSize(dp(9));
        text.setColor(set.getValueTextColor());
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = px(e.getX()), y = py(e.getY());
            if (set.isDrawCirclesEnabled()) {
                fill.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, fill);
                fill.setColor(Color.WHITE);
                canvas.drawCircle(x, y, radius * 0.4f, fill);
            }
            if (data.isDrawValuesEnabled()) {
                text.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(data.getValueFormatter().getFormattedValue(e.getY()), x,
                        y - (set.isDrawCirclesEnabled() ? radius : 0f) - dp(4), text);
            }
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (highlighted == null) return;
        stroke.setColor(Color.rgb(255, 187, 115));
        stroke.setStrokeWidth(dp(1));
        float x = px(highlighted.getX()), y = py(highlighted.getY());
        canvas.drawLine(x, content.top, x, content.bottom, stroke);
        canvas.drawLine(content.left, y, content.right, y, stroke);
    }

    @Override
    protected Highlight highlightAt(float x, float y) {
        Highlight best = null;
        float bestDistance = dp(500);
        List<LineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            LineDataSet set = sets.get(s);
            if (set == null) continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float d = (float) Math.hypot(px(e.getX()) - x, py(e.getY()) - y);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return best;
    }

    @Override
    protected Entry entryFor(Highlight h) {
        LineDataSet set = data.getDataSets().get(h.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == h.getX() && e.getY() == h.getY()) return e;
        }
        return null;
    }
}
