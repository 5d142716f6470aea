/*
 * Token set that Gson reads from the access_token, token_type, refresh_token and expires_in_ms
 * keys. It is Parcelable so it can be passed between components.
 */
package com.quatelin.leapsdk.authentication.piano.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PianoToken implements Parcelable {
    @SerializedName("access_token")
    protected String accessToken;
    @SerializedName("token_type")
    protected String tokenType;
    @SerializedName("refresh_token")
    protected String refreshToken;
    /**
     * Declared as a String, so Gson stores a numeric JSON value as its text.
     */
    @SerializedName("expires_in_ms")
    protected String expiresInMs;

    /**
     * Reads the four fields in the same order that writeToParcel writes them.
     */
    protected PianoToken(Parcel in) {
        accessToken = in.readString();
        tokenType = in.readString();
        refreshToken = in.readString();
        expiresInMs = in.readString();
    }

    public static final Creator<PianoToken> CREATOR = new Creator<PianoToken>() {
        @Override
        public PianoToken createFromParcel(Parcel in) {
            return new PianoToken(in);
        }

        @Override
        public PianoToken[] newArray(int size) {
            return new PianoToken[size];
        }
    };

    /**
     * The only accessor; AuthenticationTokenAPI copies this value into PianoService.
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Sets only the access token; the other three fields stay null and are written to a Parcel as
     * nulls.
     */
    public PianoToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(accessToken);
        parcel.writeString(tokenType);
        parcel.writeString(refreshToken);
        parcel.writeString(expiresInMs);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
