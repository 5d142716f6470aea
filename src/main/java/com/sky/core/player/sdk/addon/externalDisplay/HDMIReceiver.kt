/*
 * Receives HDMI-plug broadcasts and passes the intent's state extra to the listener, using false
 * when the extra is absent. It also completes the shared initialised deferred on the first
 * broadcast of any action. setListener must be called first; otherwise a plug broadcast throws.
 */
package com.sky.core.player.sdk.addon.externalDisplay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CompletableDeferred

class HDMIReceiver(private val initialised: CompletableDeferred<Unit?>) : BroadcastReceiver() {

    private var listener: OnHDMIConnected? = null

    fun setListener(listener: OnHDMIConnected) {
        this.listener = listener
    }

    override fun onReceive(ctxt: Context, receivedIt: Intent) {
        if (receivedIt.action == "android.intent.action.HDMI_PLUGGED") {
            val isConnected = receivedIt.getBooleanExtra("state", false)
            (listener ?: throw IllegalAccessException("OnHDMIConnected listener not set")).onHDMI(isConnected)
        }
        // Only the first broadcast received completes it; later ones skip the call.
        if(!initialised.isCompleted){
            initialised.complete(Unit)
        }
    }

    interface OnHDMIConnected {
        fun onHDMI(isConnected: Boolean)
    }
}
