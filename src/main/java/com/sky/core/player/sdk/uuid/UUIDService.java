/*
 * Gives random identifiers (session tracking ids, buffering timer ids).
 */
package com.sky.core.player.sdk.uuid;

public interface UUIDService {
    /** A new random UUID, as text. */
    String getRandom();
}
