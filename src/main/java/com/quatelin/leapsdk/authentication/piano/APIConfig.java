/*
 * Empty type that PianoConfig returns for each of its endpoint settings.
 */
package com.quatelin.leapsdk.authentication.piano;

public class APIConfig {

}
