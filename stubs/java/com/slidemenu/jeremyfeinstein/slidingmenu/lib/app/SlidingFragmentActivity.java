// Stand-in for the SlidingMenu library's SlidingFragmentActivity (no such artifact is served).
// The window content is a SlidingMenu (a DrawerLayout) holding the activity's layout as main child
// and the behind view as the start drawer, so findViewById finds the views of both.
package com.slidemenu.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.slidemenu.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;
    private boolean menuInWindow;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
    }

    @Override
    public void setContentView(View view) {
        getSlidingMenu().setContent(view);
        if (!menuInWindow) {
            menuInWindow = true;
            super.setContentView(slidingMenu);
        }
    }

    /** The menu view; it may be set before or after setContentView. */
    public void setBehindContentView(View view) {
        // Nothing here checks that a menu is ever set, while the library's activity throws if no
        // behind view was set in onCreate.
        getSlidingMenu().setMenu(view);
    }

}
