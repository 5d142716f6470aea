/*
 * Parcelable holder of a token and its tokenized URL. The fields carry no SerializedName, so Gson
 * would map them by their Java names.
 */
package com.quatelin.leapsdk.authentication.piano.response;

import android.os.Parcel;
import android.os.Parcelable;

public class NbcToken implements Parcelable {

    /**
     * Package-private, so only code in this package reads these fields directly.
     */
    String tokenizedUrl;
    String token;

    /**
     * Reads tokenizedUrl and then token, mirroring writeToParcel; swapping the order on only one
     * side would swap the two values.
     */
    protected NbcToken(Parcel in) {
        tokenizedUrl = in.readString();
        token = in.readString();
    }

    public static final Creator<NbcToken> CREATOR = new Creator<NbcToken>() {
        @Override
        public NbcToken createFromParcel(Parcel in) {
            return new NbcToken(in);
        }

        @Override
        public NbcToken[] newArray(int size) {
            return new NbcToken[size];
        }
    };

    @Override
    public String toString() {
        return "NbcToken{" +
                "tokenizedUrl='" + tokenizedUrl + '\'' +
                ", token='" + token + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(tokenizedUrl);
        parcel.writeString(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
