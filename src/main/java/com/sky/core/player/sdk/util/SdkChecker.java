/*
 * Compares the device's Android API level with a given level (SdkCheckerImpl reads Build).
 */
package com.sky.core.player.sdk.util;

public interface SdkChecker {
    boolean isAbove(int apiLevel);

    boolean isAboveOrEquals(int apiLevel);

    boolean isBelow(int apiLevel);

    boolean isBelowOrEquals(int apiLevel);

    boolean isEquals(int apiLevel);
}
