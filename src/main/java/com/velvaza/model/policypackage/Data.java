/*
 * Gson model for a policy payload that holds country policies, a country name list, activated
 * devices, wifi devices and device decisions. getAllListElements flattens four of those lists into
 * one GenericListObject, together with fixed section headings and an add-country row. Every item
 * in that object carries an int data type. allCountryList is deserialised but left out of the
 * flattened result.
 */
package com.velvaza.model.policypackage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {

    /**
     * Every list field starts null and stays null when its key is absent from the JSON.
     */
    @SerializedName("CountryPolicyImposed")
    @Expose
    private ArrayList<CountryPolicyImposed> countryPolicyImposed = null;

    public List<String> getAllCountryList() {
        return allCountryList;
    }

    public void setAllCountryList(List<String> allCountryList) {
        this.allCountryList = allCountryList;
    }

    /**
     * Only the getter and setter expose this list, and getAllListElements does not include it.
     */
    @SerializedName("AllCountryList")
    @Expose
    private List<String> allCountryList = null;

    @SerializedName("ActivatedDevices")
    @Expose
    private List<ActivatedDevice> activatedDevices = null;

    public List<WifiDevice> getWifiDevices() {
        return wifiDevices;
    }

    public void setWifiDevices(List<WifiDevice> wifiDevices) {
        this.wifiDevices = wifiDevices;
    }

    @SerializedName("WifiDevices")
    @Expose
    private List<WifiDevice> wifiDevices = null;

    public List<DevicesDecision> getDevicesDecision() {
        return devicesDecision;
    }

    public void setDevicesDecision(List<DevicesDecision> devicesDecision) {
        this.devicesDecision = devicesDecision;
    }

    @SerializedName("DevicesDecision")
    @Expose
    private List<DevicesDecision> devicesDecision = null;

    public ArrayList<CountryPolicyImposed> getCountryPolicyImposed() {
        return countryPolicyImposed;
    }

    public void setCountryPolicyImposed(ArrayList<CountryPolicyImposed> countryPolicyImposed) {
        this.countryPolicyImposed = countryPolicyImposed;
    }

    public List<ActivatedDevice> getActivatedDevices() {
        return activatedDevices;
    }

    public void setActivatedDevices(List<ActivatedDevice> activatedDevices) {
        this.activatedDevices = activatedDevices;
    }

    // data types: 0 country policy, 1 activated device, 2 wifi device, 3 device decision, 4 heading, 5 button
    public GenericListObject getAllListElements( ){
        // Items come out in insert order: first the four headings as type 4, then the single
        // add-country row as type 5, then types 0 to 3. For example, 2 policies, 1 device, 0 wifi
        // devices and 3 decisions give 4+1+2+1+0+3 = 11 items. Each of the four source lists must
        // be non-null, because insert calls size() on it.
        GenericListObject genericListObject = new GenericListObject();
        // Raw List types let HeadingModel and AddCountryModel items pass into insert without a
        // cast.
        List list = new ArrayList<HeadingModel>();
        list.add(new HeadingModel("USER COUNTRY POLICY",false));
        list.add(new HeadingModel("MANAGE ACTIVATED DEVICES",false));
        list.add(new HeadingModel("MANAGE WIFI DEVICES",false));
        list.add(new HeadingModel("MANAGE DEVICE DECISIONS",false));
        // All headings are inserted before any data, so the flattened list does not place each
        // heading directly above its own section.
        genericListObject.insert(4,list);
        List list2 = new ArrayList<AddCountryModel>();
        list2.add(new AddCountryModel("List of Allowed Country"));
        genericListObject.insert(5,list2);
        // An empty source list adds nothing, so its heading still appears with no rows belonging
        // to it.
        genericListObject.insert(0, countryPolicyImposed);
        genericListObject.insert(1, activatedDevices);
        genericListObject.insert(2, wifiDevices);
        genericListObject.insert(3, devicesDecision);
        return genericListObject;
    }


}
