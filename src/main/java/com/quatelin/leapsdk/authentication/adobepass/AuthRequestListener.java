/*
 * Receives the outcome of an auth request: the resulting AdobeAuth, or the error.
 */
package com.quatelin.leapsdk.authentication.adobepass;

import com.quatelin.leapsdk.authentication.common.AdobeAuth;

public interface AuthRequestListener {
    void onSuccess(AdobeAuth adobeAuth);

    void onError(Throwable e);
}
