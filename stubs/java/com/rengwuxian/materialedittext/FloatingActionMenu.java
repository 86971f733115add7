// Stand-in for the FloatingActionMenu the app expects in com.rengwuxian.materialedittext (the
// served MaterialEditText library holds none): a vertical LinearLayout showing the
// FloatingActionButtons given as its XML children.
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FloatingActionMenu extends LinearLayout {

    public FloatingActionMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
