/*
 * Metadata holder whose getData() always returns null; Data has no members.
 */
package com.quatelin.leapsdk.authentication.adobepass.response;

public class UserMetadata {

    public Data getData() {
        return null;
    }

    public static class Data {

    }
}
