package com.cylara.identity

import android.content.Context
import android.content.res.Configuration

class AndroidDeviceContext : DeviceContext {

    /**
     * Must be assigned before orientation is read, or the lateinit access throws.
     */
    private lateinit var context: Context

    override val orientation: Orientation
        get() {
            // Any value other than landscape or portrait, such as undefined, maps to None.
            return when (context.resources.configuration.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> Orientation.Landscape
                Configuration.ORIENTATION_PORTRAIT -> Orientation.Portrait
                else -> Orientation.None
            }
        }
}
