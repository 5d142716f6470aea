/*
 * Exception for an initialization failure, built from nothing but a wrapped cause.
 */
package com.sky.core.player.sdk.addon.ocellus.error;

public final class OcellusInitializationException extends OcellusException {
    public OcellusInitializationException(Throwable cause) {
        super(null, cause);
    }
}
