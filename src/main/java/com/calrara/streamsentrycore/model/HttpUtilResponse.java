/*
 * Bundles a status code, a body and an optional header map; the constructors are the only writers.
 */
package com.calrara.streamsentrycore.model;

import java.util.Map;

public final class HttpUtilResponse {

    private int code;
    private String body;

    public final int getCode() {
        return code;
    }


    public final String getBody() {
        return body;
    }

    private Map headers;

    public HttpUtilResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    /**
     * Chains to the two-argument constructor; built with that one alone, headers stays null.
     */
    public HttpUtilResponse(int code, String body, Map headers) {
        this(code, body);
        this.headers = headers;
    }

}
