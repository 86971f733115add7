/*
 * EditText that sets the app font in every constructor, so the font applies whether the view is
 * built in code or inflated from XML, which uses the two-argument constructor.
 */
package com.lorbevo.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lorbevo.utility.FontStyle;

/**
 * EditText in the app font (Roboto Light).
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
        init(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // getFontStyle reads the font from assets again on every call.
        setTypeface(new FontStyle(context).getFontStyle());
    }
}
