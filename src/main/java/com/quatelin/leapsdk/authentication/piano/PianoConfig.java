/*
 * Gives the API classes their per-step settings (login, authorize, authenticate); each getter here
 * returns null.
 */
package com.quatelin.leapsdk.authentication.piano;

public class PianoConfig {

    public APIConfig getLogin() {
        return null;
    }

    public APIConfig getAuthorize() {
        return null;
    }

    public APIConfig getAuthenticate() {
        return null;
    }
}
