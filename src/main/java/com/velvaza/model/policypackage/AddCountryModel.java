/*
 * Holds one country title, given to the constructor and read through getTitle.
 */
package com.velvaza.model.policypackage;

public class AddCountryModel {
    String title;

    public AddCountryModel(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
