/*
 * Encodes a boolean as a label string: true becomes "1", false becomes "0".
 */
package com.sky.core.player.sdk.addon.comScore.metadata;

public abstract class MetadataKt {
    public static final String stringSwitch(boolean z) {
        return z ? "1" : "0";
    }
}
