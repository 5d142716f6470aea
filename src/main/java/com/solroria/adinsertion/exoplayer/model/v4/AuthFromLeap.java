/*
 * Holds auth values as a mutable Serializable bean whose getters and setters store and return
 * values without checks.
 */
package com.solroria.adinsertion.exoplayer.model.v4;

import java.io.Serializable;

/*
   Key/values for auth object.
 */
public class AuthFromLeap implements Serializable {

    private String entitlementId;
    private String authenticationType;
    private String cdnTokenService;
    private String requestorId;
    private String blackoutID;
    /**
     * A boxed Boolean stays null when never set, and unboxing it into a boolean in that case
     * throws NullPointerException, so callers should test for null first.
     */
    private Boolean free;

    public String getEntitlementId() {
        return entitlementId;
    }

    public void setEntitlementId(String entitlementId) {
        this.entitlementId = entitlementId;
    }

    public String getAuthenticationType() {
        return authenticationType;
    }

    public void setAuthenticationType(String authenticationType) {
        this.authenticationType = authenticationType;
    }

    public String getCdnTokenService() {
        return cdnTokenService;
    }

    public void setCdnTokenService(String cdnTokenService) {
        this.cdnTokenService = cdnTokenService;
    }

    public String getRequestorId() {
        return requestorId;
    }

    public void setRequestorId(String requestorId) {
        this.requestorId = requestorId;
    }

    public String getBlackoutID() {
        return blackoutID;
    }

    public void setBlackoutID(String blackoutID) {
        this.blackoutID = blackoutID;
    }

    /**
     * Returns the boxed value itself, so null, true and false are three separate outcomes.
     */
    public Boolean getFree() {
        return free;
    }

    public void setFree(Boolean free) {
        this.free = free;
    }
}
