/*
 * Gson target for one country entry of a policy reply; country stays null when its key is missing.
 */
package com.velvaza.model.policypackage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CountryPolicyImposed {

    @SerializedName("country")
    @Expose
    private String country;

    public String getCountry() {
        return country;
    }
}
