/*
 * The Authorization value every clientless request carries: the HTTP method, then the requestor,
 * a fresh nonce, the request time and the relative URI the request goes to. The configuration
 * holds no signing key for the requestor, so the value is sent unsigned.
 */
package com.quatelin.leapsdk.authentication.adobepass.api;

import java.util.UUID;

public final class AuthorizationHeader {

    private AuthorizationHeader() {
    }

    public static String generateAuthorization(String method, String requestorId, String requestUri) {
        return method + " requestor_id=" + requestorId
                + ", nonce=" + UUID.randomUUID()
                + ", request_time=" + System.currentTimeMillis()
                + ", request_uri=" + requestUri;
    }
}
