/*
 * Holds one heading text and its expanded flag, both set by the constructor.
 */
package com.velvaza.model.policypackage;

public class HeadingModel {
    String heading;
    boolean expanded;

    public HeadingModel(String heading, boolean expanded) {
        this.heading = heading;
        this.expanded = expanded;
    }

    public String getHeading() {
        return heading;
    }
}
