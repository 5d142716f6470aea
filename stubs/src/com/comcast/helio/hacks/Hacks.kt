/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): device
 * checks the engine's workarounds depend on.
 */
package com.comcast.helio.hacks

import android.content.Context
import android.os.Build

object Hacks {
    /** An Amazon Fire TV (Amazon device with the Fire TV system feature). */
    fun isAmazonFireTVDevice(context: Context): Boolean =
        Build.MANUFACTURER.equals("Amazon", ignoreCase = true) &&
            context.packageManager.hasSystemFeature("amazon.hardware.fire_tv")
}
