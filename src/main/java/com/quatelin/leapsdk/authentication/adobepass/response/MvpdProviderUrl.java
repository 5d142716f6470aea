/*
 * Maps one entry of the logo-list JSON, whose keys contain spaces, onto plain fields through
 * Gson's SerializedName; a key missing from the JSON leaves its field null.
 */
package com.quatelin.leapsdk.authentication.adobepass.response;

import com.google.gson.annotations.SerializedName;

public class MvpdProviderUrl {

    @SerializedName("MVPD NAME")
    String providerName;
    @SerializedName("ADOBE PASS MVPD ID")
    String providerID;
    @SerializedName("Picker - Android Phones 156x90")
    String largeLogo;

    public String getProviderName() {
        return providerName;
    }

    public String getProviderID() {
        return providerID;
    }

    public String getLargeLogo() {
        return largeLogo;
    }

}
