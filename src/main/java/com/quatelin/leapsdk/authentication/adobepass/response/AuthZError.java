/*
 * Holds an authorization error message; AuthZException uses it as its own message.
 */
package com.quatelin.leapsdk.authentication.adobepass.response;

public class AuthZError {

    String message;

    public String getMessage() {
        return message;
    }
}
