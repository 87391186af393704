/*
 * Gson model that pairs a list of AppList entries with a nic_app string, each bound to its own
 * JSON key.
 */
package com.velvaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppIdModel {
    /**
     * appList starts null and stays null when the JSON has no appList key.
     */
    @SerializedName("appList")
    @Expose
    private ArrayList<AppList> appList = null;
    @SerializedName("nic_app")
    @Expose
    private String nic_app;

    public ArrayList<AppList> getAppList() {
        return appList;
    }

    public void setAppList(ArrayList<AppList> appList) {
        this.appList = appList;
    }

    public String getNic_app() {
        return nic_app;
    }

    public void setNic_app(String nic_app) {
        this.nic_app = nic_app;
    }
}
