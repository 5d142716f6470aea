/*
 * Holds a single registration code string, which is exposed read-only through getCode().
 */
package com.quatelin.leapsdk.authentication.adobepass.response;

public class RegCode {

    String code;

    public String getCode() {
        return code;
    }
}
