/*
 * Gson model for one element of the ActivatedDevices array in Data. Each field is bound to the
 * JSON key named in its @SerializedName.
 */
package com.velvaza.model.policypackage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivatedDevice {

    /**
     * activationTime is kept as the raw string from the JSON, and no date parsing happens here.
     */
    @SerializedName("activationTime")
    @Expose
    private String activationTime;
    @SerializedName("deviceId")
    @Expose
    private String deviceId;
    /**
     * ipType and ip are stored as separate strings, and nothing here checks that they agree.
     */
    @SerializedName("ipType")
    @Expose
    private String ipType;
    @SerializedName("ip")
    @Expose
    private String ip;
    @SerializedName("mobileType")
    @Expose
    private String mobileType;

    public String getActivationTime() {
        return activationTime;
    }

    public void setActivationTime(String activationTime) {
        this.activationTime = activationTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getIpType() {
        return ipType;
    }

    public void setIpType(String ipType) {
        this.ipType = ipType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMobileType() {
        return mobileType;
    }

    public void setMobileType(String mobileType) {
        this.mobileType = mobileType;
    }

}
