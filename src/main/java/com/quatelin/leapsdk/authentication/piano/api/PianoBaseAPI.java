/*
 * Common base for the API classes, giving each one the PianoConfig it was built with.
 */
package com.quatelin.leapsdk.authentication.piano.api;

import com.quatelin.leapsdk.authentication.piano.PianoConfig;

public class PianoBaseAPI {

    protected final PianoConfig pianoConfig;

    public PianoBaseAPI(PianoConfig pianoConfig) {
        this.pianoConfig = pianoConfig;
    }
}
