/*
 * Plain holder for one title string, which stays null until setTitle is called.
 */
package com.velvaza.model;

public class NoItemModel {
    String title;
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
