/*
 * Carries a short-lived media token as four strings, including the token text itself, and lets it
 * be passed between Android components as a Parcelable. writeToParcel writes resource, requestor,
 * expires and serializedToken, and the Parcel constructor reads them back in that same order.
 * CREATOR rebuilds instances through that constructor. The getters only read, and nothing here
 * parses the token or checks expires.
 */
package com.quatelin.leapsdk.authentication.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The short-lived token a player hands to the video service to prove the user may watch a
 * resource (Gson model of the media-token endpoint's JSON); serializedToken is the token itself.
 */
public class ShortMediaToken implements Parcelable {

    public static final Parcelable.Creator<ShortMediaToken> CREATOR = new Parcelable.Creator<ShortMediaToken>() {
        @Override
        public ShortMediaToken createFromParcel(Parcel source) {
            return new ShortMediaToken(source);
        }

        @Override
        public ShortMediaToken[] newArray(int size) {
            return new ShortMediaToken[size];
        }
    };

    String resource;
    String requestor;
    String expires;
    String serializedToken;

    public ShortMediaToken() {
    }

    /**
     * The reads must match writeToParcel's order. Because every field is a string, a swapped read
     * would silently exchange values.
     */
    protected ShortMediaToken(Parcel in) {
        resource = in.readString();
        requestor = in.readString();
        expires = in.readString();
        serializedToken = in.readString();
    }

    public String getResource() {
        return resource;
    }

    public String getRequestor() {
        return requestor;
    }

    public String getExpires() {
        return expires;
    }

    /**
     * Returns the token exactly as it was received or unparcelled, with no decoding.
     */
    public String getSerializedToken() {
        return serializedToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resource);
        dest.writeString(requestor);
        dest.writeString(expires);
        dest.writeString(serializedToken);
    }

    @Override
    public String toString() {
        // The token text and requestor are not included in this string.
        return "ShortMediaToken{resource='" + resource + "', expires='" + expires + "'}";
    }
}
