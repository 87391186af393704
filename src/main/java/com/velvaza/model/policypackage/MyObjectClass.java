/*
 * Pairs an int type tag with an untyped payload. Readers cast getObject according to the tag, and
 * nothing here ties the two together, so whoever sets them must keep them consistent.
 */
package com.velvaza.model.policypackage;

/**
 * One row of the policy list: dataType tells what object holds (see Data.getAllListElements).
 */
public class MyObjectClass {
    int dataType;
    Object object;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
