/*
 * Stand-in for the chart library (com.github.mikephil.charting, 3.0.0-beta1 API), which no
 * registry here serves: only the members this app calls, drawn plainly.
 */
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendVerticalAlignment { TOP }

    public enum LegendHorizontalAlignment { RIGHT }

    public enum LegendForm { SQUARE }

    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.TOP;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.RIGHT;
    private LegendForm form = LegendForm.SQUARE;

    /**
     * Unlike the library, ignored: the legend stays top right.
     */
    public void setVerticalAlignment(LegendVerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
