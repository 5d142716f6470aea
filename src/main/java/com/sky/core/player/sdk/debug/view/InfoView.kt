/*
 * Base of the debug overlay's text panels: a vertical layout that listens to the engine's debug
 * events, is told of the live-edge delta, and saves and restores its state across re-inflation.
 */
package com.sky.core.player.sdk.debug.view

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.widget.LinearLayout
import com.sky.core.player.sdk.debug.VideoDebugEventListener

abstract class InfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), VideoDebugEventListener {

    override fun onLiveEdgeDeltaChanged(liveEdgeDelta: Long) {}

    internal fun onSaveInstanceStateInternal(): Parcelable? = onSaveInstanceState()

    internal fun onRestoreInstanceStateInternal(state: Parcelable) = onRestoreInstanceState(state)
}
