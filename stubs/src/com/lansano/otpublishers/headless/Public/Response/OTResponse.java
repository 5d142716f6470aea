// Stand-in for the consent SDK's start result (com.lansano.otpublishers, an outside SDK that no
// registry serves): a status and a message.
package com.lansano.otpublishers.headless.Public.Response;

public class OTResponse {
    private final boolean success;
    private final String message;

    public OTResponse(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    @Override
    public String toString() {
        return "OTResponse{" + (success ? "success" : "failure") + ", " + message + "}";
    }
}
