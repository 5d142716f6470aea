/*
 * Maps the current configuration orientation to Orientation, re-reading resources on every access
 * so rotations show without rebuilding the object.
 */
package com.cylara.identity

import android.content.Context
import android.content.res.Configuration

class AndroidDeviceContext(
    /**
     * Read for the current orientation on each access.
     */
    private val context: Context,
) : DeviceContext {

    override val orientation: Orientation
        get() {
            // Any other value, such as undefined, becomes Orientation.None.
            return when (context.resources.configuration.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> Orientation.Landscape
                Configuration.ORIENTATION_PORTRAIT -> Orientation.Portrait
                else -> Orientation.None
            }
        }
}
