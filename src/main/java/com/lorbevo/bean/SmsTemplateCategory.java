/*
 * Holds a template category's id and title, with a getter and setter for each.
 */
package com.lorbevo.bean;

public class SmsTemplateCategory {

    int tempCategoryId;

    public String getTempCategoryTitle() {
        return tempCategorytitle;
    }

    public void setTempCategoryTitle(String tempCategorytitle) {
        this.tempCategorytitle = tempCategorytitle;
    }

    /**
     * Although it is declared between methods, this is an ordinary instance field backing the
     * title accessors.
     */
    String tempCategorytitle;
    public int getTempCategoryId() {
        return tempCategoryId;
    }

    public void setTempCategoryId(int tempCategoryId) {
        this.tempCategoryId = tempCategoryId;
    }
}
