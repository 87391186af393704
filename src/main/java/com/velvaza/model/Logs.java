/*
 * Plain mutable record for one log entry, with no Gson annotations and no logic. It holds
 * organisation, user location, user name, query text, an int result, several time strings, IP, app
 * name, app id, a rankey string and a row id. Every method is a direct getter or setter.
 */
package com.velvaza.model;

public class Logs {

    
    private String orgName;
    private String usrLoc;
    private String usrName;
    private String usrQuery;
    /**
     * usrResult is a primitive int, so an unset result reads as 0 rather than null.
     */
    private int usrResult;
    private String formatedDT;

    private String orgnlTime;
    /**
     * appId and rankey start as empty strings and are package-private. The other String fields are
     * private and start null, so callers must check them for null.
     */
    String appId = "";
    String rankey = "";
    private String timeStamp;
    private String ipAdd;
    private String appName;

    public String getRankey() {
        return rankey;
    }

    public void setRankey(String rankey) {
        this.rankey = rankey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * id defaults to 0 until setId assigns a value.
     */
    private int id =0;
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIpAdd() {
        return ipAdd;
    }

    public void setIpAdd(String ipAdd) {
        this.ipAdd = ipAdd;
    }

    public String getUsrQuery() {
        return usrQuery;
    }

    public void setUsrQuery(String usrQuery) {
        this.usrQuery = usrQuery;
    }

    public String getUsrName() {
        return usrName;
    }

    public void setUsrName(String usrName) {
        this.usrName = usrName;
    }

    public String getUsrLoc() {
        return usrLoc;
    }

    public void setUsrLoc(String usrLoc) {
        this.usrLoc = usrLoc;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public int getUsrResult() {
        return usrResult;
    }

    public void setUsrResult(int usrResult) {
        this.usrResult = usrResult;
    }

    public String getFormatedDT() {
        return formatedDT;
    }

    public void setFormatedDT(String formatedDT) {
        this.formatedDT = formatedDT;
    }

    public String getOrgnlTime() {
        return orgnlTime;
    }

    public void setOrgnlTime(String orgnlTime) {
        this.orgnlTime = orgnlTime;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
