/*
 * Holds the endpoint paths, URLs and poll timeout that the Adobe request classes read, with fields
 * marked @Expose for Gson. It can also be rebuilt from a Parcel when passed between Android
 * components. A Parcel carries no field names, so writeToParcel and the Parcel constructor must
 * handle the fields in exactly the same order and with the same types. The nullable list is
 * preceded by a one-byte presence flag so that null and empty stay distinct.
 */
package com.quatelin.leapsdk.authentication.adobepass;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class AdobeConfig implements Parcelable {

    @Expose
    String baseUrl;
    @Expose
    String reggieCodePath;
    @Expose
    String checkAuthenticationPath;
    @Expose
    int authnTokenTimeoutSeconds;
    @Expose
    String tempPassProvider;
    @Expose
    String getUserMetadataPath;
    @Expose
    String authnTokenPath;
    @Expose
    String tempPassUrl;
    @Expose
    String authzTokenPath;
    @Expose
    String authorizePath;
    @Expose
    String logoutPath;
    @Expose
    String mvpdListPath;

    @Expose
    String redirectUrl;

    @Expose
    String tokenizationUrl;

    @Expose
    String logosUrl;

    @Expose
    List<String> externalBrowserDomains;

    @Expose
    String nbcTokenUrl;

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getCheckAuthenticationPath() {
        return checkAuthenticationPath;
    }

    public int getAuthnTokenTimeoutSeconds() {
        return authnTokenTimeoutSeconds;
    }

    public String getGetUserMetadataPath() {
        return getUserMetadataPath;
    }

    public String getAuthnTokenPath() {
        return authnTokenPath;
    }

    public String getAuthzTokenPath() {
        return authzTokenPath;
    }

    public String getAuthorizePath() {
        return authorizePath;
    }

    public String getLogoutPath() {
        return logoutPath;
    }

    public String getMvpdListPath() {
        return mvpdListPath;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getTokenizationUrl() {
        return tokenizationUrl;
    }

    public String getLogosUrl() {
        return logosUrl;
    }

    /**
     * String.replace substitutes every occurrence, so a path "/reg/{REQUESTOR_ID}" with id "abc"
     * becomes "/reg/abc". It throws NullPointerException if reggieCodePath was never set or
     * requestorId is null.
     */
    public String getUriRegistrationRecord(String requestorId) {
        return reggieCodePath.replace("{REQUESTOR_ID}", requestorId);
    }

    /**
     * Leaves every String and the list null and the timeout zero until the fields are filled in.
     */
    public AdobeConfig() {
    }

    /**
     * Reads fields in the order writeToParcel writes them; any change to one method must be
     * mirrored in the other, or later fields are read from the wrong bytes.
     */
    protected AdobeConfig(Parcel in) {
        baseUrl = in.readString();
        reggieCodePath = in.readString();
        checkAuthenticationPath = in.readString();
        authnTokenTimeoutSeconds = in.readInt();
        tempPassProvider = in.readString();
        getUserMetadataPath = in.readString();
        authnTokenPath = in.readString();
        tempPassUrl = in.readString();
        authzTokenPath = in.readString();
        authorizePath = in.readString();
        logoutPath = in.readString();
        mvpdListPath = in.readString();
        redirectUrl = in.readString();
        tokenizationUrl = in.readString();
        logosUrl = in.readString();
        // A flag of 1 means a list follows; any other value restores null without reading further.
        if (in.readByte() == 0x01) {
            externalBrowserDomains = new ArrayList<>();
            // readList appends into the fresh list, using the String class loader for the
            // elements.
            in.readList(externalBrowserDomains, String.class.getClassLoader());
        } else {
            externalBrowserDomains = null;
        }
        // Read after the optional list, matching its position in writeToParcel.
        nbcTokenUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(baseUrl);
        dest.writeString(reggieCodePath);
        dest.writeString(checkAuthenticationPath);
        dest.writeInt(authnTokenTimeoutSeconds);
        dest.writeString(tempPassProvider);
        dest.writeString(getUserMetadataPath);
        dest.writeString(authnTokenPath);
        dest.writeString(tempPassUrl);
        dest.writeString(authzTokenPath);
        dest.writeString(authorizePath);
        dest.writeString(logoutPath);
        dest.writeString(mvpdListPath);
        dest.writeString(redirectUrl);
        dest.writeString(tokenizationUrl);
        dest.writeString(logosUrl);
        // The flag byte lets the reader know whether a list follows, since writeList alone would
        // not keep null separate from empty.
        if (externalBrowserDomains == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(externalBrowserDomains);
        }
        // Must stay last, after the optional list, to match the read order.
        dest.writeString(nbcTokenUrl);
    }


    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AdobeConfig> CREATOR = new Parcelable.Creator<AdobeConfig>() {
        @Override
        public AdobeConfig createFromParcel(Parcel in) {
            return new AdobeConfig(in);
        }

        @Override
        public AdobeConfig[] newArray(int size) {
            return new AdobeConfig[size];
        }
    };
}
