/*
 * TextView made clickable and focusable in every constructor, so it behaves like a button however
 * it is created.
 */
package com.lorbevo.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view used as a button: clickable and focusable. The screens set its font themselves.
 */
public class RippleView extends TextView {

    public RippleView(Context context) {
        super(context);
        init();
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the super constructor has read the XML attributes, so it overrides
     * android:clickable or android:focusable set to false in a layout.
     */
    private void init() {
        setClickable(true);
        setFocusable(true);
    }
}
