package com.quatelin.leapsdk.authentication.adobepass.response;

/**
 * The authentication token the TV-provider sign-in leaves on the server, read (Gson) from the
 * token endpoint's JSON: which provider (mvpd) signed the user in, for which requestor, until when.
 */
public class AuthNToken {

    String mvpd;
    String requestor;
    String userId;
    String expires;

    public String getMvpd() {
        return mvpd;
    }

    public String getRequestor() {
        return requestor;
    }

    public String getUserId() {
        return userId;
    }

    public String getExpires() {
        return expires;
    }

    @Override
    public String toString() {
        return "AuthNToken{mvpd='" + mvpd + "', requestor='" + requestor + "', expires='" + expires + "'}";
    }
}
