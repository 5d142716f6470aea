/*
 * Contract for starting, checking and shutting down display recorder detection, given a weakly
 * held delegate.
 */
package com.sky.core.player.sdk.addon.displayRecordDetector

import com.sky.core.player.addon.common.DeviceContext

import java.lang.ref.WeakReference

internal interface DisplayRecordDetectorWrapper {
    fun start(delegate: WeakReference<*>, deviceContext: DeviceContext? = null)
    fun shutdown()
    fun checkForDisplayRecorder()
}
