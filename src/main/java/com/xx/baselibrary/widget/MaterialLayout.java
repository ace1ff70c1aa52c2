/*
 * A FrameLayout made clickable at construction, so a touch anywhere in its area counts as a click
 * on it.
 */
package com.xx.baselibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The touch area around a title bar button; it takes the clicks for the button inside it.
 */
public class MaterialLayout extends FrameLayout {

    public MaterialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, taps on the space around the child would not be taken as clicks.
        setClickable(true);
    }
}
