/*
 * Gson fills this with what the server reports about one account's re-provisioning; after parsing,
 * only noOfDays can be changed, through its setter.
 */
package com.velvaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One account's re-provisioning state from getAssociatedUsers; seed is the SHA-512 hex of the
 * account's seed, reprovisioningDate is "yyyy-MM-dd HH:mm:ss".
 */
public class ProvisionModel {

    @SerializedName("appId")
    @Expose
    private String appId;
    @SerializedName("domainName")
    @Expose
    private String domainName;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("reProvisioningStatus")
    @Expose
    private String reProvisioningStatus;
    @SerializedName("seed")
    @Expose
    private String seed;
    /**
     * This is a primitive, so a reply without noOfDays gives 0 rather than null. The String fields
     * stay null when absent.
     */
    @SerializedName("noOfDays")
    @Expose
    private int noOfDays;
    /**
     * The pattern matches the input pattern of Utilities, so its convert methods can show this
     * value.
     */
    @SerializedName("reprovisioningDate")
    @Expose
    private String reprovisioningDate;

    public String getAppId() {
        return appId;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getUsername() {
        return username;
    }

    public String getReProvisioningStatus() {
        return reProvisioningStatus;
    }

    public String getSeed() {
        return seed;
    }

    public int getNoOfDays() {
        return noOfDays;
    }

    /**
     * This is the only setter. Code holding a parsed instance can replace the server's day count,
     * and later readers see the new value.
     */
    public void setNoOfDays(int noOfDays) {
        this.noOfDays = noOfDays;
    }

    public String getReprovisioningDate() {
        return reprovisioningDate;
    }
}
