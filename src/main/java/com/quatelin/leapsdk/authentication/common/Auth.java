/*
 * Carries login state shared by authentication flows: a login URI, access token, authorize
 * response and Piano token, plus BaseAuth's NBC token, requestor id and pass XML. Only nbcToken,
 * authorizeResponse, resourcePassNBCXml and pianoToken are parceled, always in that order.
 * AdobeAuth appends its own values after them.
 */
package com.quatelin.leapsdk.authentication.common;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.quatelin.leapsdk.authentication.piano.response.AuthorizeResponse;
import com.quatelin.leapsdk.authentication.piano.response.NbcToken;
import com.quatelin.leapsdk.authentication.piano.response.PianoToken;

public class Auth extends BaseAuth {

    /**
     * Read through getLoginUri(); nothing in this class assigns it.
     */
    Uri loginUri;
    String accessToken;
    AuthorizeResponse authorizeResponse;
    PianoToken pianoToken;

    public Uri getLoginUri() {
        return loginUri;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setPianoToken(PianoToken pianoToken) {
        this.pianoToken = pianoToken;
    }

    public PianoToken getPianoToken() {
        return pianoToken;
    }

    @Override
    public String toString() {
        return "Auth{" +
                "loginUri=" + loginUri +
                ", accessToken='" + accessToken + '\'' +
                ", authorizeResponse=" + authorizeResponse +
                ", requestorId='" + requestorId + '\'' +
                ", resourcePassNBCXml='" + resourcePassNBCXml + '\'' +
                ", nbcToken=" + nbcToken +
                ", pianoToken=" + pianoToken +
                ", user=" + null +
                ", resource=" + null +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Auth() {
        super();
    }

    /**
     * Rebuilds a plain Auth; subclasses declare their own CREATOR so their extra fields are read
     * as well.
     */
    public static final Parcelable.Creator<Auth> CREATOR = new Parcelable.Creator<Auth>() {

        @Override
        public Auth createFromParcel(Parcel source) {
            return new Auth(source);
        }

        @Override
        public Auth[] newArray(int size) {
            return new Auth[size];
        }
    };

    /**
     * Fills the inherited package-private fields directly, since BaseAuth has no parcel
     * constructor. Reads mirror writeToParcel's order, and loginUri, accessToken and requestorId
     * stay null after unparceling.
     */
    public Auth(Parcel dest) {
        nbcToken = dest.readParcelable(NbcToken.class.getClassLoader());
        authorizeResponse = dest.readParcelable(AuthorizeResponse.class.getClassLoader());
        resourcePassNBCXml = dest.readString();
        pianoToken = dest.readParcelable(PianoToken.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout that Auth(Parcel) and AdobeAuth(Parcel) both depend on.
        dest.writeParcelable(nbcToken, flags);
        dest.writeParcelable(authorizeResponse, flags);
        dest.writeString(resourcePassNBCXml);
        dest.writeParcelable(pianoToken, flags);
    }
}
