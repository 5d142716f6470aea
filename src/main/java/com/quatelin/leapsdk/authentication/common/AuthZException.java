/*
 * A checked exception that wraps an AuthZError and takes that error's message as its own message.
 */
package com.quatelin.leapsdk.authentication.common;

import com.quatelin.leapsdk.authentication.adobepass.response.AuthZError;

public class AuthZException extends Exception {

    private final AuthZError authZerror;

    public AuthZException(AuthZError authZerror) {
        super(authZerror.getMessage());
        this.authZerror = authZerror;
    }

}
