/*
 * Applies the application's shared typeface to each of these buttons through both XML
 * constructors; while that static field is still null the button keeps the platform font.
 */
package com.melnovex.pooltempsensor.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.melnovex.pooltempsensor.app.MelnoVexApplication;

/**
 * A button in the app's font, once the application has loaded it.
 */
public class Button extends AppCompatButton {
    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAppTypeface();
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAppTypeface();
    }

    private void setAppTypeface() {
        if (MelnoVexApplication.arialRoundedMTBold != null) {
            setTypeface(MelnoVexApplication.arialRoundedMTBold);
        }
    }
}
