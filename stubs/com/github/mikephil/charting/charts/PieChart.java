// A small stand-in for MPAndroidChart's PieChart, written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.ArrayList;
import java.util.List;

/** Draws the data set as slices proportional to the values (clockwise from the top), in the set's colours. */
public class PieChart extends Chart<PieData> {
    private static final float HOLE_RATIO = 0.5f;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int entryLabelColor = Color.WHITE;
    private boolean usePercentValues;
    private float centerX, centerY, radius, total;
    private final List<Integer> colors = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With a hole the slices form a ring around the centre. */
    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; invalidate(); }

    public void setHoleColor(int color) { holeColor = color; invalidate(); }

    public void setEntryLabelColor(int color) { entryLabelColor = color; invalidate(); }

    /** With percent values the formatter is given each slice's share of the total (0..100) instead of its value. */
    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; invalidate(); }

    public boolean isUsePercentValuesEnabled() { return usePercentValues; }

    private IPieDataSet set() { return data.getDataSet(); }

    @Override
    protected boolean hasValues() {
        if (data.getDataSets().isEmpty() || set() == null) return false;
        float sum = 0f;
        for (int i = 0; i < set().getEntryCount(); i++) sum += Math.abs(set().getEntryForIndex(i).getValue());
        return sum > 0f;
    }

    @Override
    protected void layoutChart() {
        IPieDataSet set = set();
        total = 0f;
        colors.clear();
        labels.clear();
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            total += Math.abs(e.getValue());
            colors.add(set.getColor(i));
            labels.add(e.getLabel() == null ? "" : e.getLabel());
        }
        float left = getPaddingLeft() + dp(4), right = getWidth() - getPaddingRight() - dp(4);
        float top = getPaddingTop() + dp(4);
        float bottom = getHeight() - getPaddingBottom() - dp(4);
        float legendHeight = legend(null, colors, labels, left, right, bottom);
        float areaBottom = bottom - (legendHeight > 0 ? legendHeight + dp(4) : 0f);
        centerX = (left + right) / 2f;
        centerY = (top + areaBottom) / 2f;
        radius = Math.max(1f, Math.min(right - left, areaBottom - top) / 2f - shift());
    }

    /** How far the selected slice moves out. */
    private float shift() { return dp(12); }

    private float sweep(int i) { return Math.abs(set().getEntryForIndex(i).getValue()) / total * 360f; }

    @Override
    protected void drawChart(Canvas canvas) {
        IPieDataSet set = set();
        int n = set.getEntryCount();
        // Slices always start from the top here and cannot be turned by dragging, unlike
        // MPAndroidChart, where rotating a pie by touch is on by default.
        float angle = 270f;
        for (int i = 0; i < n; i++) {
            float sweep = sweep(i);
            if (sweep > 0f) {
                float gap = n > 1 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;
                gap = Math.min(gap, sweep / 2f);
                float mid = (float) Math.toRadians(angle + sweep / 2f);
                // The selected slice moves out by a fixed 12dp in this stub, whereas
                // MPAndroidChart takes that distance from the data set's selection shift.
                float out = highlighted != null && (int) highlighted.getX() == i ? shift() : 0f;
                float cx = centerX + out * (float) Math.cos(mid), cy = centerY + out * (float) Math.sin(mid);
                RectF outer = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
                Path path = new Path();
                if (sweep - gap >= 359.99f) {
                    path.addCircle(cx, cy, radius, Path.Direction.CW);
                    if (drawHole) path.addCircle(cx, cy, radius * HOLE_RATIO, Path.Direction.CCW);
                } else if (drawHole) {
                    float inner = radius * HOLE_RATIO;
                    path.arcTo(outer, angle + gap / 2f, sweep - gap, true);
                    path.arcTo(new RectF(cx - inner, cy - inner, cx + inner, cy + inner), angle + sweep - gap / 2f, -(sweep - gap));
                    path.close();
                } else {
                    path.moveTo(cx, cy);
                    path.arcTo(outer, angle + gap / 2f, sweep - gap);
                    path.close();
                }
                fill.setColor(set.getColor(i));
                canvas.drawPath(path, fill);
            }
            angle += sweep;
        }
        // Only the hole is drawn here. MPAndroidChart, by default, also draws a translucent ring
        // around the hole, and this stub has no such ring.
        if (drawHole && Color.alpha(holeColor) > 0) {
            fill.setColor(holeColor);
            canvas.drawCircle(centerX, centerY, radius * HOLE_RATIO, fill);
        }

        // value (formatted, e.g. a percentage) above the entry label, in the middle of each slice's ring
        float labelRadius = drawHole ? radius * (1f + HOLE_RATIO) / 2f : radius * 0.65f;
        angle = 270f;
        text.setTextSize(dp(11));
        for (int i = 0; i < n; i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = sweep(i);
            float mid = (float) Math.toRadians(angle + sweep / 2f);
            float out = highlighted != null && (int) highlighted.getX() == i ? shift() : 0f;
            float x = centerX + (labelRadius + out) * (float) Math.cos(mid);
            float y = centerY + (labelRadius + out) * (float) Math.sin(mid);
            String label = e.getLabel() == null ? "" : e.getLabel();
            if (data.isDrawValuesEnabled()) {
                float value = usePercentValues ? Math.abs(e.getValue()) / total * 100f : e.getValue();
                String valueText = data.getValueFormatter().getPieLabel(value, e);
                int valueLines = label.isEmpty() ? 0 : label.split("\n").length;
                text.setColor(set.getValueTextColor());
                drawLines(canvas, valueText, x, y - valueLines * lineHeight() / 2f);
                y += lineHeight() / 2f;
            }
            if (!label.isEmpty()) {
                text.setColor(entryLabelColor);
                drawLines(canvas, label, x, y);
            }
            angle += sweep;
        }
        legend(canvas, colors, labels, getPaddingLeft() + dp(4), getWidth() - getPaddingRight() - dp(4),
                getHeight() - getPaddingBottom() - dp(4));
    }

    private float lineHeight() {
        return text.getFontMetrics().descent - text.getFontMetrics().ascent;
    }

    @Override
    protected Highlight highlightAt(float x, float y) {
        float dx = x - centerX, dy = y - centerY;
        if (Math.hypot(dx, dy) > radius) return null;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float fromTop = ((angle - 270f) % 360f + 360f) % 360f;
        float start = 0f;
        for (int i = 0; i < set().getEntryCount(); i++) {
            float sweep = sweep(i);
            if (sweep > 0f && fromTop >= start && fromTop < start + sweep)
                return new Highlight(i, set().getEntryForIndex(i).getValue(), 0);
            start += sweep;
        }
        return null;
    }

    @Override
    protected Entry entryFor(Highlight h) {
        return set().getEntryForIndex((int) h.getX());
    }
}
