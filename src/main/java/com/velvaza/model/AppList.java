/*
 * Gson model for one application entry, holding an integer appId and a domainAppName string.
 */
package com.velvaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppList {
    /**
     * Sets both fields in one call. appId is a boxed Integer, so passing null is allowed and
     * getAppId then returns null.
     */
    public AppList(String name, Integer myId) {
        domainAppName = name;
        appId = myId;
    }

    @SerializedName("appId")
    @Expose
    private Integer appId;
    @SerializedName("domainAppName")
    @Expose
    private String domainAppName;

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public String getDomainAppName() {
        return domainAppName;
    }

    public void setDomainAppName(String domainAppName) {
        this.domainAppName = domainAppName;
    }
}
