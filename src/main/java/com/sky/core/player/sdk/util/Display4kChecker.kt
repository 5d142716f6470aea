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

/**
 * Tells whether a display attached to the device can show 4K (3840x2160 or more).
 */
interface Display4kChecker {
    val isDisplay4kCapable: Boolean
}

internal class Display4kCheckerImpl(
    private val displayManager: DisplayManagerCompat,
    private val currentDisplayModeSize: CurrentDisplayModeSizeFn
) : Display4kChecker {
    override val isDisplay4kCapable: Boolean
        get() = displayManager.displays.any { display ->
            val size = display.currentDisplayModeSize()
            maxOf(size.x, size.y) >= UHD_LONG_SIDE && minOf(size.x, size.y) >= UHD_SHORT_SIDE
        }

    private companion object {
        const val UHD_LONG_SIDE = 3840
        const val UHD_SHORT_SIDE = 2160
    }
}
