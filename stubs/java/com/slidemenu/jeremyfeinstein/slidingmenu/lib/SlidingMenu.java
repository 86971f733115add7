// Stand-in for the SlidingMenu library's SlidingMenu (no such artifact is served).
// It is built on the support library's DrawerLayout: the activity content is the main child,
// the menu ("behind" view) is the start drawer. Only the members the app calls are here.
package com.slidemenu.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

// setEnabled(boolean), which the app also calls, is View's own, as in the library.
public class SlidingMenu extends DrawerLayout {

    /** The menu opens by dragging from the screen edge (DrawerLayout's own touch mode). */
    public static final int TOUCHMODE_MARGIN = 0;

    private View content;
    private View menu;
    // Width of content left visible while the menu is open.
    private int behindOffset;
    // Kept only: DrawerLayout has no parallax and only edge dragging.
    private float behindScrollScale;
    private int touchModeAbove = TOUCHMODE_MARGIN;

    public SlidingMenu(Context context) {
        super(context);
    }

    /** Puts the view in as the main child (first, so it is drawn under the menu). */
    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof DrawerLayout.LayoutParams)) {
            params = new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ((DrawerLayout.LayoutParams) params).gravity = Gravity.NO_GRAVITY;
        addView(view, 0, params);
    }

    /** Puts the view in as the start drawer. */
    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addView(view, new DrawerLayout.LayoutParams(menuWidth(),
                ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));
    }

    /**
     * Opens the menu when it is closed, closes it when it is open. Without the slide animation, so
     * the state changes at once (DrawerLayout's animation only advances while the view is drawn,
     * which never happens under Robolectric).
     */
    public void toggle() {
        if (menu == null) {
            return;
        }
        if (isDrawerOpen(menu)) {
            closeDrawer(menu, false);
        } else {
            openDrawer(menu, false);
        }
    }

    /** false: the menu is closed and cannot be dragged open; true: it can again. */
    public void setSlidingEnabled(boolean enabled) {
        if (!enabled && menu != null) {
            // the lock would close it with the animation; close it at once instead
            closeDrawer(menu, false);
        }
        setDrawerLockMode(enabled ? LOCK_MODE_UNLOCKED : LOCK_MODE_LOCKED_CLOSED);
    }

    /** The menu is as wide as the screen less this many pixels. */
    public void setBehindOffset(int px) {
        behindOffset = px;
        if (menu != null) {
            ViewGroup.LayoutParams params = menu.getLayoutParams();
            params.width = menuWidth();
            menu.setLayoutParams(params);
        }
    }

    public void setShadowDrawable(int resId) {
        // DrawerLayout ignores this from API 21 on, where the drawer's elevation casts the shadow.
        setDrawerShadow(resId, GravityCompat.START);
    }

    /** Darkens the content under the open menu: 0 none, 1 black. */
    public void setFadeDegree(float degree) {
        setScrimColor(((int) (degree * 255)) << 24);
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public void setTouchModeAbove(int touchMode) {
        // Only stored: the menu always opens by an edge drag, whereas the library also acts on its
        // full-screen and no-touch modes.
        touchModeAbove = touchMode;
    }

    private int menuWidth() {
        return getResources().getDisplayMetrics().widthPixels - behindOffset;
    }
}
