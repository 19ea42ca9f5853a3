/*
 * Stand-in for MPAndroidChart's LineChart (no registry serves that library): a plain chart that
 * scales the data to the view and draws each data set's points as a line in its colour, with the
 * first and last x values labelled by the x axis formatter. Touch, drag and scale settings are
 * kept only so that callers compile: this chart never reacts to touch.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends View {

    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This and the next five setters have empty bodies in this stub. In MPAndroidChart they turn
     * touch handling, dragging, scaling, grid background drawing and highlight-per-drag on or off
     * and set drag friction, so here those settings change nothing.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Draws only a white background, the x formatter's labels for the smallest and largest x, and
     * one line per data set. MPAndroidChart also draws axes with labels at intervals, gridlines, a
     * legend and point circles by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        if (data == null || data.getDataSets().isEmpty()) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        float labelHeight = 14 * getResources().getDisplayMetrics().density;
        float top = labelHeight * 1.5f;
        float width = getWidth() - 1;
        float height = getHeight() - top - 1;
        float spanX = maxX > minX ? maxX - minX : 1;
        float spanY = maxY > minY ? maxY - minY : 1;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(labelHeight);
        if (xAxis.getValueFormatter() != null) {
            canvas.drawText(xAxis.getValueFormatter().getFormattedValue(minX), 0, labelHeight, paint);
            String last = xAxis.getValueFormatter().getFormattedValue(maxX);
            canvas.drawText(last, width - paint.measureText(last), labelHeight, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        for (LineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            List<Entry> entries = set.getEntries();
            for (int i = 1; i < entries.size(); i++) {
                Entry from = entries.get(i - 1);
                Entry to = entries.get(i);
                canvas.drawLine((from.getX() - minX) / spanX * width,
                        top + (maxY - from.getY()) / spanY * height,
                        (to.getX() - minX) / spanX * width,
                        top + (maxY - to.getY()) / spanY * height, paint);
            }
        }
    }
}
