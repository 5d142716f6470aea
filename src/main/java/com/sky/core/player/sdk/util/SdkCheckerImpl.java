/*
 * Compares the running device's API level, Build.VERSION.SDK_INT, against a given level, with each
 * method applying one comparison operator.
 */
package com.sky.core.player.sdk.util;

import android.os.Build;

// Filename: SdkCheckerImpl.java
public final class SdkCheckerImpl implements SdkChecker {
    @Override
    public boolean isAbove(int apiLevel) {
        // The comparison is strict: on API 33, isAbove(33) is false while isAboveOrEquals(33) is
        // true.
        return Build.VERSION.SDK_INT > apiLevel;
    }

    @Override
    public boolean isAboveOrEquals(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    @Override
    public boolean isBelow(int apiLevel) {
        return Build.VERSION.SDK_INT < apiLevel;
    }

    @Override
    public boolean isBelowOrEquals(int apiLevel) {
        return Build.VERSION.SDK_INT <= apiLevel;
    }

    @Override
    public boolean isEquals(int apiLevel) {
        return Build.VERSION.SDK_INT == apiLevel;
    }
}
