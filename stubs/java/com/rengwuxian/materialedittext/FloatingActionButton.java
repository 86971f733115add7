// Stand-in for the FloatingActionButton the app expects in com.rengwuxian.materialedittext (the
// served MaterialEditText library holds none): a plain ImageButton inside a FloatingActionMenu.
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
