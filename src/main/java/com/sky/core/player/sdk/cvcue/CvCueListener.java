/*
 * Listener interface with no methods, usable only as a type.
 */
package com.sky.core.player.sdk.cvcue;

public interface CvCueListener {
}
