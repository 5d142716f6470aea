/*
 * Abstract root of the auth contexts, holding the NBC token, requestor id and pass XML. It
 * declares Parcelable but leaves describeContents and writeToParcel to subclasses. Auth parcels
 * nbcToken and resourcePassNBCXml, but not requestorId.
 */
package com.quatelin.leapsdk.authentication.common;

import android.os.Parcelable;

import com.quatelin.leapsdk.authentication.piano.response.NbcToken;

public abstract class BaseAuth implements Parcelable {

    /**
     * Package-private with no accessor here, so Auth reads and writes it directly.
     */
    NbcToken nbcToken;
    String requestorId;
    String resourcePassNBCXml;

    public String getResourcePassNBCXml() {
        return resourcePassNBCXml;
    }

    public void setResourcePassNBCXml(String resourcePassNBCXml) {
        this.resourcePassNBCXml = resourcePassNBCXml;
    }

    public String getRequestorId() {
        return requestorId;
    }

    public void setRequestorId(String requestorId) {
        this.requestorId = requestorId;
    }
}
