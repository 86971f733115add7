/*
 * TextView that sets the app font in each of its constructors, covering views made in code as well
 * as those inflated from a layout.
 */
package com.lorbevo.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorbevo.utility.FontStyle;

/**
 * TextView in the app font (Roboto Light).
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        init(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A new FontStyle per view; its getFontStyle loads the font file anew each time.
        setTypeface(new FontStyle(context).getFontStyle());
    }
}
