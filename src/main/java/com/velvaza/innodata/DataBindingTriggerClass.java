package com.velvaza.innodata;

/**
 * This needs to be present for data binding to generate the DataBindingComponent.
 */
public class DataBindingTriggerClass {
}
