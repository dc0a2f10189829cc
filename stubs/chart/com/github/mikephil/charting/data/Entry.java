/*
 * Stand-in for the chart library (com.github.mikephil.charting, 3.0.0-beta1 API), which no
 * registry here serves: only the members this app calls, drawn plainly.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
