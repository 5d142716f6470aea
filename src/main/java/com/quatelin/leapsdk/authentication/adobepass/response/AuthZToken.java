/*
 * Carries one authorization as four strings and lets it cross Android process or component
 * boundaries as a Parcelable. writeToParcel writes resource, mvpd, requestor and expires, and the
 * Parcel constructor reads them back in that same order. CREATOR rebuilds instances through that
 * constructor. The fields have no setters, so the public getters are read-only views.
 */
package com.quatelin.leapsdk.authentication.adobepass.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The authorization for one resource (Gson model of the authorization endpoint's JSON): which
 * resource the provider lets the user watch, for which requestor, until when.
 */
public class AuthZToken implements Parcelable {

    public static final Parcelable.Creator<AuthZToken> CREATOR = new Parcelable.Creator<AuthZToken>() {
        @Override
        public AuthZToken createFromParcel(Parcel source) {
            return new AuthZToken(source);
        }

        @Override
        public AuthZToken[] newArray(int size) {
            return new AuthZToken[size];
        }
    };

    String resource;
    String mvpd;
    String requestor;
    String expires;

    public AuthZToken() {
    }

    /**
     * The reads must match writeToParcel's order exactly. All four fields are strings, so a
     * swapped line would put one field's value into another without any error.
     */
    protected AuthZToken(Parcel in) {
        resource = in.readString();
        mvpd = in.readString();
        requestor = in.readString();
        expires = in.readString();
    }

    public String getResource() {
        return resource;
    }

    public String getMvpd() {
        return mvpd;
    }

    public String getRequestor() {
        return requestor;
    }

    public String getExpires() {
        return expires;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resource);
        dest.writeString(mvpd);
        dest.writeString(requestor);
        dest.writeString(expires);
    }

    @Override
    public String toString() {
        // requestor is left out of this text.
        return "AuthZToken{resource='" + resource + "', mvpd='" + mvpd + "', expires='" + expires + "'}";
    }
}
