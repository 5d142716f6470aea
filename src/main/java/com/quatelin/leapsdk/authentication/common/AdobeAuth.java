/*
 * Holds the Adobe Pass side of an authentication flow as a mutable context passed between steps,
 * on top of the fields inherited from Auth. It carries check and registration flags, the
 * registration code, redirect URL, tokens, logo and provider lists, and user metadata. Steps such
 * as MvpdLogoAPI change it in place and pass the same instance on. Parceling extends Auth's layout
 * by appending only authZToken and shortMediaToken, so every other field declared here comes back
 * null or false after a round trip through a Parcel.
 */
package com.quatelin.leapsdk.authentication.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatelin.leapsdk.authentication.adobepass.api.MvpdListAPI;
import com.quatelin.leapsdk.authentication.adobepass.response.AuthNToken;
import com.quatelin.leapsdk.authentication.adobepass.response.AuthZToken;
import com.quatelin.leapsdk.authentication.adobepass.response.MvpdProviderUrl;
import com.quatelin.leapsdk.authentication.adobepass.response.UserMetadata;

import java.util.List;

import okhttp3.ResponseBody;

public class AdobeAuth extends Auth {

    /**
     * writeParcelable records the runtime class name, so readParcelable finds this CREATOR rather
     * than Auth's. Without it an AdobeAuth would be rebuilt without its two extra tokens.
     */
    public static final Parcelable.Creator<AdobeAuth> CREATOR = new Parcelable.Creator<AdobeAuth>() {

        @Override
        public AdobeAuth createFromParcel(Parcel source) {
            return new AdobeAuth(source);
        }

        @Override
        public AdobeAuth[] newArray(int size) {
            return new AdobeAuth[size];
        }
    };
    boolean isCheckAuthNSuccess;
    boolean isCreateRegistrationRecordSuccessful;
    ResponseBody registrationRecord;
    String regCode;
    String redirectUrl;
    AuthNToken authNToken;
    AuthZToken authZToken;
    ShortMediaToken shortMediaToken;

    String landScapeLogoUrl;
    String teamViewLogoUrl;
    String mvpdRedirectUrl;
    String mvpdDisplayName;
    /**
     * May be null; MvpdLogoAPI checks it before use.
     */
    UserMetadata userMetadata;
    List<MvpdListAPI.Mvpd> mvpds;
    /**
     * Null until MvpdLogoAPI runs, and left as it was when that step's request fails with
     * IOException.
     */
    List<MvpdProviderUrl> mvpdProviderUrls;

    public boolean isCheckAuthNSuccess() {
        return isCheckAuthNSuccess;
    }

    public void setCheckAuthNSuccess(boolean checkAuthNSuccess) {
        isCheckAuthNSuccess = checkAuthNSuccess;
    }

    public void setCreateRegistrationRecordSuccessful(boolean createRegistrationRecordSuccessful) {
        isCreateRegistrationRecordSuccessful = createRegistrationRecordSuccessful;
    }

    public String getRegCode() {
        return regCode;
    }

    public void setRegCode(String regCode) {
        this.regCode = regCode;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public AuthNToken getAuthNToken() {
        return authNToken;
    }

    public void setAuthNToken(AuthNToken authNToken) {
        this.authNToken = authNToken;
    }

    public void setAuthZToken(AuthZToken authZToken) {
        this.authZToken = authZToken;
    }

    public ShortMediaToken getShortMediaToken() {
        return shortMediaToken;
    }

    public void setShortMediaToken(ShortMediaToken shortMediaToken) {
        this.shortMediaToken = shortMediaToken;
    }

    public void setLandScapeLogoUrl(String landScapeLogoUrl) {
        this.landScapeLogoUrl = landScapeLogoUrl;
    }

    public void setTeamViewLogoUrl(String teamViewLogoUrl) {
        this.teamViewLogoUrl = teamViewLogoUrl;
    }

    public void setMvpdRedirectUrl(String mvpdRedirectUrl) {
        this.mvpdRedirectUrl = mvpdRedirectUrl;
    }

    public UserMetadata getUserMetadata() {
        return userMetadata;
    }

    public void setUserMetadata(UserMetadata userMetadata) {
        this.userMetadata = userMetadata;
    }

    public List<MvpdListAPI.Mvpd> getMvpds() {
        return mvpds;
    }

    public void setMvpds(List<MvpdListAPI.Mvpd> mvpds) {
        this.mvpds = mvpds;
    }

    public List<MvpdProviderUrl> getMvpdProviderUrls() {
        return mvpdProviderUrls;
    }

    public void setMvpdProviderUrls(List<MvpdProviderUrl> mvpdProviderUrls) {
        this.mvpdProviderUrls = mvpdProviderUrls;
    }

    /**
     * Starts with every field at its default; flow steps fill them through the setters.
     */
    public AdobeAuth() {
        super();
    }

    @Override
    public String toString() {
        return "AdobeAuth{" +
                "isCheckAuthNSuccess=" + isCheckAuthNSuccess +
                ", isCreateRegistrationRecordSuccessful=" + isCreateRegistrationRecordSuccessful +
                ", registrationRecord=" + registrationRecord +
                ", regCode='" + regCode + '\'' +
                ", redirectUrl='" + redirectUrl + '\'' +
                ", authNToken=" + authNToken +
                ", authZToken=" + authZToken +
                ", shortMediaToken=" + shortMediaToken +
                ", landScapeLogoUrl='" + landScapeLogoUrl + '\'' +
                ", teamViewLogoUrl='" + teamViewLogoUrl + '\'' +
                ", mvpdRedirectUrl='" + mvpdRedirectUrl + '\'' +
                ", mvpdDisplayName='" + mvpdDisplayName + '\'' +
                ", userMetadata=" + userMetadata +
                ", mvpds=" + mvpds +
                "} " + super.toString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Reads Auth's four values first, then the two tokens, in exactly the order writeToParcel
     * wrote them. Changing either order misaligns every value read after the change.
     */
    public AdobeAuth(Parcel dest) {
        super(dest);
        authZToken = dest.readParcelable(AuthZToken.class.getClassLoader());
        shortMediaToken = dest.readParcelable(ShortMediaToken.class.getClassLoader());

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass must write first so that Auth(Parcel) finds its values at the start of
        // the parcel.
        super.writeToParcel(dest, flags);

        dest.writeParcelable(authZToken, flags);
        dest.writeParcelable(shortMediaToken, flags);

    }
}
