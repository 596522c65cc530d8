// A small stand-in for MPAndroidChart's Chart, written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/** Base chart view: holds the data, draws it in onDraw and reports taps on values. */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected T data;
    protected Highlight highlighted;
    protected final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private OnChartValueSelectedListener listener;
    private boolean highlightPerTap = true;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setStyle(Paint.Style.FILL);
        stroke.setStyle(Paint.Style.STROKE);
    }

    /** Shows new data (clearing any selection) and redraws. */
    public void setData(T data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public T getData() { return data; }

    /** The stand-in does not animate: the chart is simply redrawn at once. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /** Lets a scrolling parent take over drags that start on the chart. */
    public void enableScroll() {
        ViewParent parent = getParent();
        if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
    }

    public Legend getLegend() { return legend; }

    public Description getDescription() { return description; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }

    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTap = enabled; }

    /** True when there is something to draw. */
    protected abstract boolean hasValues();

    /** Lays the chart out for the current size (also used before a tap when nothing was drawn yet). */
    protected abstract void layoutChart();

    protected abstract void drawChart(Canvas canvas);

    /** The value at a view point, or null. */
    protected abstract Highlight highlightAt(float x, float y);

    protected abstract Entry entryFor(Highlight h);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || !hasValues()) {
            text.setColor(Color.rgb(247, 189, 51));
            text.setTextSize(dp(12));
            text.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, text);
            return;
        }
        layoutChart();
        drawChart(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || !hasValues()) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
            if (highlightPerTap && data.isHighlightEnabled()) {
                layoutChart();
                Highlight h = highlightAt(event.getX(), event.getY());
                if (h != null && highlighted != null && h.getDataSetIndex() == highlighted.getDataSetIndex()
                        && h.getX() == highlighted.getX() && h.getY() == highlighted.getY()) {
                    h = null; // a second tap on the selected value clears the selection
                }
                highlighted = h;
                invalidate();
                if (listener != null) {
                    if (h == null) listener.onNothingSelected();
                    else listener.onValueSelected(entryFor(h), h);
                }
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Draws the lines of {@code s} (split at '\n') as a block centred on (cx, cy). */
    protected void drawLines(Canvas canvas, String s, float cx, float cy) {
        String[] lines = s.split("\n");
        Paint.FontMetrics fm = text.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float baseline = cy - lines.length * lineHeight / 2f - fm.ascent;
        text.setTextAlign(Paint.Align.CENTER);
        for (String line : lines) {
            canvas.drawText(line, cx, baseline, text);
            baseline += lineHeight;
        }
    }

    /**
     * Lays out the legend (a colour box and label per item, in rows ending at {@code bottom}) and, when
     * {@code canvas} is not null, draws it. Returns its height (0 when disabled or empty).
     */
    protected float legend(Canvas canvas, List<Integer> colors, List<String> labels, float left, float right, float bottom) {
        if (!legend.isEnabled() || labels.isEmpty()) return 0f;
        float top = canvas == null ? 0f : bottom - legend(null, colors, labels, left, right, bottom);
        text.setTextSize(dp(11));
        text.setTextAlign(Paint.Align.LEFT);
        text.setColor(Color.BLACK);
        float box = dp(8);
        float lineHeight = dp(11) * 1.5f;
        float x = left;
        int rows = 1;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i) == null ? "" : labels.get(i).replace('\n', ' ');
            float width = box + dp(4) + text.measureText(label);
            if (legend.isWordWrapEnabled() && x > left && x + width > right) {
                x = left;
                rows++;
            }
            if (canvas != null) {
                float baseline = top + rows * lineHeight - dp(4);
                fill.setColor(colors.get(i));
                canvas.drawRect(x, baseline - box, x + box, baseline, fill);
                canvas.drawText(label, x + box + dp(4), baseline, text);
            }
            x += width + dp(10);
        }
        return rows * lineHeight;
    }
}
