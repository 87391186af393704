/*
 * Holds connection and account settings that Gson maps to and from JSON, with each field bound to
 * the key in its @SerializedName. Nearly every accessor is a plain get or set. getPopFlag alone
 * computes a default, and the secureFlag accessors are split across two fields. Numeric fields are
 * boxed, so a key missing from the JSON leaves its field null rather than zero.
 */
package com.velvaza.model;

import com.velvaza.utils.MyConstants;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Credentials {
    /**
     * The blank line below does not detach these annotations, and they still apply to appId.
     */
    @SerializedName("appId")
    @Expose

    private String appId;
    @SerializedName("application")
    @Expose
    private String application;
    /**
     * The one- and two-letter keys c, li and pi map to fields of the same name. Renaming one of
     * these fields alone keeps its JSON key unchanged.
     */
    @SerializedName("c")
    @Expose
    private String c;
    @SerializedName("ipAddress")
    @Expose
    private String ipAddress;
    @SerializedName("li")
    @Expose
    private String li;
    @SerializedName("licenseKey")
    @Expose
    private String licenseKey;
    /**
     * ntpoffset is a Long, so an absent key yields null, and auto-unboxing that null to long
     * throws NullPointerException.
     */
    @SerializedName("ntpoffset")
    @Expose
    private Long ntpoffset;
    @SerializedName("organisation")
    @Expose
    private String organisation;
    @SerializedName("pi")
    @Expose
    private String pi;
    @SerializedName("port")
    @Expose
    private String port;
    /**
     * This is the String form of the flag. Only setSecureFlag(String) writes it, while
     * getSecureFlag returns secureFlagint instead.
     */
    @SerializedName("secureFlag")
    @Expose
    private String secureFlag;
    /**
     * Reads the same field as getSecureFlag further down, since both return secureFlagint.
     */
    public Integer getSecureFlagint() {
        return secureFlagint;
    }

    public void setSecureFlagint(Integer secureFlagint) {
        this.secureFlagint = secureFlagint;
    }

    @SerializedName("userxml")
    @Expose
    private String userxml;
    @SerializedName("appIp")
    @Expose
    private String appIp;
    @SerializedName("appPort")
    @Expose
    private String appPort;
    /**
     * counter and autoid are boxed Integers and stay null until they are set or read from JSON.
     */
    @SerializedName("counter")
    @Expose
    private Integer counter;
    @SerializedName("passWd")
    @Expose
    private String passWd;
    @SerializedName("autoid")
    @Expose
    private Integer autoid;

    /**
     * Integer form of the secure flag, shared by getSecureFlagint, setSecureFlagint, getSecureFlag
     * and setSecureFlag(Integer).
     */
    @SerializedName("secureFlagint")
    @Expose
    private Integer secureFlagint;
    @SerializedName("publicKey")
    @Expose
    private String publicKey;
    @SerializedName("pushIp")
    @Expose
    private String pushIp;
    @SerializedName("pushPort")
    @Expose
    private String pushPort;
    /**
     * The JSON key is capitalised "Seed" while the field is lower-case seed. Gson matches names
     * case-sensitively, so an input key spelled "seed" would not fill this field.
     */
    @SerializedName("Seed")
    @Expose
    private String seed;
    @SerializedName("usrName")
    @Expose
    private String usrName;
    @SerializedName("domainName")
    @Expose
    private String domainName;
    @SerializedName("device")
    @Expose
    private String device;
    @SerializedName("popFlag")
    @Expose
    private String popFlag;

    /*get pop flag; when unset, "0" for generic builds, otherwise "1"*/
    public String getPopFlag() {
        // Works on a local copy, so the default is never written back. The field stays null and
        // the default is recomputed from MyConstants.isGeneric on every call, which means a change
        // to that flag changes the result.
        String popFlag = this.popFlag;
        if (popFlag == null) {
            if (MyConstants.isGeneric) {
                return "0";
            } else{
                popFlag = "1";
            }
        }
        return popFlag;

    }

    public void setPopFlag(String popFlag) {
        this.popFlag = popFlag;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public Integer getAutoid() {
        return autoid;
    }

    public void setAutoid(Integer autoid) {
        this.autoid = autoid;
    }

    public Integer getSecureFlag() {
        return secureFlagint;
    }

    /**
     * setSecureFlag is overloaded on Integer and String, and the two overloads write different
     * fields. A bare null argument is ambiguous and will not compile, so cast it to pick the
     * field.
     */
    public void setSecureFlag(Integer secureFlagint) {
        this.secureFlagint = secureFlagint;
    }


    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getLi() {
        return li;
    }

    public void setLi(String li) {
        this.li = li;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public Long getNtpoffset() {
        return ntpoffset;
    }

    public void setNtpoffset(Long ntpoffset) {
        this.ntpoffset = ntpoffset;
    }

    public String getOrganisation() {
        return organisation;
    }

    public void setOrganisation(String organisation) {
        this.organisation = organisation;
    }

    public String getPi() {
        return pi;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    /**
     * Writes the String field secureFlag, not secureFlagint, so getSecureFlag never returns a
     * value set here.
     */
    public void setSecureFlag(String secureFlag) {
        this.secureFlag = secureFlag;
    }

    public String getUserxml() {
        return userxml;
    }

    public void setUserxml(String userxml) {
        this.userxml = userxml;
    }

    public String getAppIp() {
        return appIp;
    }

    public void setAppIp(String appIp) {
        this.appIp = appIp;
    }

    public String getAppPort() {
        return appPort;
    }

    public void setAppPort(String appPort) {
        this.appPort = appPort;
    }

    public Integer getCounter() {
        return counter;
    }

    public void setCounter(Integer counter) {
        this.counter = counter;
    }

    public String getPassWd() {
        return passWd;
    }

    public void setPassWd(String passWd) {
        this.passWd = passWd;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPushIp() {
        return pushIp;
    }

    public void setPushIp(String pushIp) {
        this.pushIp = pushIp;
    }

    public String getPushPort() {
        return pushPort;
    }

    public void setPushPort(String pushPort) {
        this.pushPort = pushPort;
    }

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public String getUsrName() {
        return usrName;
    }

    public void setUsrName(String usrName) {
        this.usrName = usrName;
    }

}
