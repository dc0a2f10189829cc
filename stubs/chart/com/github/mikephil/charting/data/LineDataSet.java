/*
 * Stand-in for the chart library (com.github.mikephil.charting, 3.0.0-beta1 API), which no
 * registry here serves: only the members this app calls, drawn plainly.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stores entries, label and styling fields; setDrawValues keeps its flag but nothing here reads
 * it, while the library's renderer uses it to decide whether value labels are drawn.
 */
public class LineDataSet implements ILineDataSet {
    private final List<Entry> entries;
    private final String label;
    private int color = Color.BLUE;
    private float lineWidth = 1f;
    private boolean drawCircles = true;
    private int circleColor = Color.BLUE;
    private int circleHoleColor = Color.WHITE;
    private boolean drawValues = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    @Override
    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    @Override
    public int getCircleHoleColor() {
        return circleHoleColor;
    }

    public void setCircleColorHole(int circleHoleColor) {
        this.circleHoleColor = circleHoleColor;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }
}
