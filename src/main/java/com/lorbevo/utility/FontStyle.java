/*
 * Loads the app font from assets for the custom text views. Both methods create a new Typeface on
 * every call, one using the stored context and one using the view's context.
 */
package com.lorbevo.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The app's text font, assets/fonts/Roboto-Light.ttf.
 */
public class FontStyle {

    Context context;

    public FontStyle(Context context) {
        this.context = context;
    }

    public Typeface getFontStyle() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    public Typeface getFontStyle(TextView textView) {
        return Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/Roboto-Light.ttf");
    }
}
