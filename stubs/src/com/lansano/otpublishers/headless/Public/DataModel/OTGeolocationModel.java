// Stand-in for the consent SDK's location of the last consent data download
// (com.lansano.otpublishers, an outside SDK that no registry serves).
package com.lansano.otpublishers.headless.Public.DataModel;

public class OTGeolocationModel {
    public final String country;

    public OTGeolocationModel(String country) {
        this.country = country;
    }
}
