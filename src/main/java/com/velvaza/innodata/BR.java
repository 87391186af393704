package com.velvaza.innodata;

/**
 * A BR for allowing the data binding components to be found
 */
public class BR {
    /**
     * Binding id 0 stands for every bindable property at once.
     */
    public static final int _all = 0;

}
