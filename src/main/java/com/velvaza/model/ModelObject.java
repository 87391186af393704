package com.velvaza.model;

/**
 * A model class that holds the resource id of the layout to be inflated
 */

public class ModelObject {

    // The resource id of the layout to be inflated
    private int mLayoutResId;

    /**
     * Constructor for the ModelObject class
     * @param layoutResId The resource id of the layout to be inflated
     */
    public ModelObject(int layoutResId) {
        // The id is stored as given, with no check that it names a layout.
        mLayoutResId = layoutResId;
    }

    /**
     * Layout resource id getter
     * @return Layout resource id
     */
    public int getLayoutResId() {
        return mLayoutResId;
    }
}
