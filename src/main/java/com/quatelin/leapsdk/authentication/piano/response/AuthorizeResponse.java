/*
 * Gson-mapped response carrying an authorization token. It is also Parcelable, so it can be put in
 * a Bundle or Intent and passed between Android components.
 */
package com.quatelin.leapsdk.authentication.piano.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AuthorizeResponse implements Parcelable {

    /**
     * Filled by Gson from the JSON key authorization_token.
     */
    @SerializedName("authorization_token")
    protected String authorizationToken;

    public static final Creator<AuthorizeResponse> CREATOR = new Creator<AuthorizeResponse>() {
        @Override
        public AuthorizeResponse createFromParcel(Parcel in) {
            return new AuthorizeResponse(in);
        }

        @Override
        public AuthorizeResponse[] newArray(int size) {
            return new AuthorizeResponse[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel writes them; any added field must sit at the same
     * position in both.
     */
    public AuthorizeResponse(Parcel in) {
        authorizationToken = in.readString();
    }

    /**
     * No-argument constructor that leaves the token null until Gson or a caller fills it.
     */
    public AuthorizeResponse() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Includes the token value as plain text.
        return "AuthorizeResponse{" +
                "authorizationToken='" + authorizationToken + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(authorizationToken);
    }
}
