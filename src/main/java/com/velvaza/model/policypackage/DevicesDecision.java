/*
 * Gson target for one device's decision record: id, decision and decision time, kept as the raw
 * strings from the JSON, each null when absent.
 */
package com.velvaza.model.policypackage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DevicesDecision {

    @SerializedName("deviceId")
    @Expose
    private String deviceId;
    @SerializedName("decision")
    @Expose
    private String decision;
    @SerializedName("decisionTime")
    @Expose
    private String decisionTime;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDecision() {
        return decision;
    }

    public String getDecisionTime() {
        return decisionTime;
    }
}
