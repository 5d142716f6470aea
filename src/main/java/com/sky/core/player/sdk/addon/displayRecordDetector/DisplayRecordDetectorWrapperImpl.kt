/*
 * Runs the display check on the main-thread coroutine scope whenever a device context is supplied;
 * with a null context, start does nothing.
 */
package com.sky.core.player.sdk.addon.displayRecordDetector

import com.sky.core.player.addon.common.DeviceContext
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.instance

class DisplayRecordDetectorWrapperImpl (kodein: DI): DisplayRecordDetectorWrapper {
    private val uiScope by kodein.instance<CoroutineScope>(tag = "MAIN_THREAD_COROUTINE_SCOPE")
    override fun start(delegate: WeakReference<*>, context: DeviceContext?) {
        // The delegate argument is not used here; only the context reaches recordDisplayCheck.
        context?.let {
            uiScope.launch {
                recordDisplayCheck(it)
            }
        }
    }

    override fun checkForDisplayRecorder() {
    }

    override fun shutdown() {
    }
}
