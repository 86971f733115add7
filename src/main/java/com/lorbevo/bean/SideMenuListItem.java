/*
 * Pairs a drawable icon with a title for one side menu row.
 */
package com.lorbevo.bean;

import android.graphics.drawable.Drawable;

public class SideMenuListItem {

    /**
     * The fields are public as well as having accessors, so both routes read and write the same
     * values.
     */
    public Drawable imageResourse;
    public String menuTitleName;

    public Drawable getImageResourse() {
        return imageResourse;
    }

    public void setImageResourse(Drawable imageResourse) {
        this.imageResourse = imageResourse;
    }

    public String getMenuTitleName() {
        return menuTitleName;
    }

    public void setMenuTitleName(String menuTitleName) {
        this.menuTitleName = menuTitleName;
    }
}
