/*
 * Gson fills this from a login request's JSON; there are no setters, so values come only from
 * deserialisation and are read through the getters.
 */
package com.velvaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A login request as the push message and getPullNotifications carry it; Gson gives the same
 * payload back.
 */
public class NotificationModel {

    @SerializedName("User")
    @Expose
    private String user;
    @SerializedName("IP")
    @Expose
    private String ip;
    @SerializedName("Date")
    @Expose
    private String date;
    @SerializedName("AppName")
    @Expose
    private String appName;
    @SerializedName("Organization")
    @Expose
    private String organization;
    @SerializedName("Key")
    @Expose
    private String key;
    @SerializedName("appId")
    @Expose
    private String appId;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("PushQuery")
    @Expose
    private String pushQuery;
    @SerializedName("extraSecurity")
    @Expose
    private String extraSecurity;

    public String getUser() {
        return user;
    }

    public String getIP() {
        return ip;
    }

    public String getDate() {
        return date;
    }

    public String getAppName() {
        return appName;
    }

    public String getOrganization() {
        return organization;
    }

    public String getKey() {
        return key;
    }

    public String getAppId() {
        return appId;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getPushQuery() {
        return pushQuery;
    }

    public String getExtraSecurity() {
        return extraSecurity;
    }
}
