/*
 * Factory that wires Display4kCheckerImpl with a media3 lookup of a display's current mode size.
 */
package com.sky.core.player.sdk.util

import android.content.Context
import android.graphics.Point
import android.view.Display
import androidx.core.hardware.display.DisplayManagerCompat
import androidx.media3.common.util.Util

/**
 * Checks if current display mode supports the required 4K size
 *
 * @param context used to get the current display mode size, required for [androidx.media3.common.util.Util.getCurrentDisplayModeSize].
 */
fun Display4kChecker(context: Context, displayManager: DisplayManagerCompat): Display4kChecker {
    // The lambda has a Display receiver, so the checker chooses which display to measure while the
    // context is captured here.
    val currentDisplayModeSize: CurrentDisplayModeSizeFn = { Util.getCurrentDisplayModeSize(context, this) }
    return Display4kCheckerImpl(displayManager, currentDisplayModeSize)
}

/**
 * Function type to get the current display mode size.
 */
typealias CurrentDisplayModeSizeFn = Display.() -> Point
