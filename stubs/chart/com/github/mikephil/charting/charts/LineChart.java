/*
 * Stand-in for the chart library (com.github.mikephil.charting, 3.0.0-beta1 API), which no
 * registry here serves: only the members this app calls, drawn plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws the line sets in their colours between the left axis' bounds, the x and y labels through
 * the axes' formatters, the limit lines, a legend and the description. Sizes are in dp.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * The right axis is held but never drawn here, while the library draws a right axis unless it
     * is disabled.
     */
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String description = "";
    private float descriptionTextSize = 12f;
    private int descriptionColor = Color.BLACK;
    /**
     * Stored but never read by onDraw, whereas the library fills the plot area behind the data
     * when this is on.
     */
    private boolean drawGridBackground = true;
    /**
     * Stored only; this view handles no touch at all, while the library's chart drags and zooms on
     * touch when enabled.
     */
    private boolean touchEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionTextSize(float size) {
        descriptionTextSize = size;
    }

    public void setDescriptionColor(int color) {
        descriptionColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private void text(Canvas canvas, String text, float x, float y, AxisBase axis, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(axis.getTypeface());
        paint.setTextSize(dp(axis.getTextSize()));
        paint.setColor(axis.getTextColor());
        paint.setTextAlign(align);
        canvas.drawText(text, x, y, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = dp(48), top = dp(28), right = getWidth() - dp(16), bottom = getHeight() - dp(56);
        // The y range comes only from bounds set on the left axis, which start at 0, so with none
        // set only the description is drawn; the library derives the range from the data when no
        // bound is set.
        float minY = axisLeft.getAxisMinimum(), maxY = axisLeft.getAxisMaximum();
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    minX = Math.min(minX, set.getEntryForIndex(i).getX());
                    maxX = Math.max(maxX, set.getEntryForIndex(i).getX());
                }
            }
        }
        if (maxX >= minX && maxY > minY) {
            float width = Math.max(maxX - minX, 1f);
            float xScale = (right - left) / width, yScale = (bottom - top) / (maxY - minY);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(left, bottom, right, bottom, paint);
            if (axisLeft.isDrawAxisLineEnabled()) {
                paint.setColor(axisLeft.getAxisLineColor());
                canvas.drawLine(left, top, left, bottom, paint);
            }

            for (LimitLine line : xAxis.getLimitLines()) {
                float x = left + (line.getLimit() - minX) * xScale;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(line.getLineWidth()));
                paint.setColor(line.getLineColor());
                canvas.drawLine(x, top, x, bottom, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(dp(line.getTextSize()));
                paint.setColor(line.getTextColor());
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(line.getLabel(), x + dp(4), bottom - dp(4), paint);
            }

            for (ILineDataSet set : data.getDataSets()) {
                paint.setStrokeWidth(dp(set.getLineWidth()));
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry entry = set.getEntryForIndex(i);
                    float x = left + (entry.getX() - minX) * xScale, y = bottom - (entry.getY() - minY) * yScale;
                    if (i > 0) {
                        Entry previous = set.getEntryForIndex(i - 1);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(set.getColor());
                        canvas.drawLine(left + (previous.getX() - minX) * xScale,
                                bottom - (previous.getY() - minY) * yScale, x, y, paint);
                    }
                    if (set.isDrawCirclesEnabled()) {
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(set.getCircleColor());
                        canvas.drawCircle(x, y, dp(4), paint);
                        paint.setColor(set.getCircleHoleColor());
                        canvas.drawCircle(x, y, dp(2), paint);
                    }
                }
            }

            int labels = Math.max(axisLeft.getLabelCount(), 2);
            for (int i = 0; axisLeft.isDrawLabelsEnabled() && axisLeft.getValueFormatter() != null && i < labels; i++) {
                float value = minY + i * (maxY - minY) / (labels - 1);
                text(canvas, axisLeft.getValueFormatter().getFormattedValue(value, axisLeft),
                        left - dp(4), bottom - (value - minY) * yScale, axisLeft, Paint.Align.RIGHT);
            }
            labels = xAxis.getLabelCount();
            for (int i = 0; xAxis.isDrawLabelsEnabled() && xAxis.getValueFormatter() != null && i < labels; i++) {
                float value = labels == 1 ? minX : minX + i * (maxX - minX) / (labels - 1);
                value = Math.round(value / xAxis.getGranularity()) * xAxis.getGranularity();
                text(canvas, xAxis.getValueFormatter().getFormattedValue(value, xAxis),
                        left + (value - minX) * xScale, bottom + dp(xAxis.getTextSize() + 4), xAxis, Paint.Align.CENTER);
            }

            float x = right;
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.RIGHT);
            for (ILineDataSet set : data.getDataSets()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(set.getLabel(), x, top - dp(10), paint);
                x -= paint.measureText(set.getLabel()) + dp(14);
                paint.setColor(set.getColor());
                canvas.drawRect(x, top - dp(20), x + dp(10), top - dp(10), paint);
                x -= dp(12);
            }
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(null);
        paint.setTextSize(dp(descriptionTextSize));
        paint.setColor(descriptionColor);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, getWidth() - dp(16), getHeight() - dp(8), paint);
    }
}
