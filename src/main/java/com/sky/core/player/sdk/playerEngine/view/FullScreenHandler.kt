/*
 * Reports a player item's view entering or leaving full screen. Between register and unregister,
 * the handler hears each layout of the view and compares its size with the activity window's decor
 * view. It calls the item back only when the answer changes. The activity is found by unwrapping
 * the view's context.
 */
package com.sky.core.player.sdk.playerEngine.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import com.sky.core.player.sdk.playerEngine.playerBase.AbstractPlayerEngineItem
import org.kodein.di.DI

/**
 * Tells a player item when its view enters or leaves full screen (fills its activity's window).
 */
internal interface FullScreenHandler {
    fun register()

    fun unregister()
}

/** Watches the layout of [FullScreenHandlerArgs.view] against its activity's window. */
internal class FullScreenHandlerImpl(private val args: FullScreenHandlerArgs) : FullScreenHandler, View.OnLayoutChangeListener {
    /**
     * Null until the first layout is judged, so that first layout always reports, whether it is
     * full screen or not.
     */
    private var fullScreen: Boolean? = null

    override fun register() {
        args.view?.addOnLayoutChangeListener(this)
    }

    override fun unregister() {
        args.view?.removeOnLayoutChangeListener(this)
    }

    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        val window = args.parentActivity?.window?.decorView ?: return
        // Both sides must reach the decor view's: a 1080x1920 view in a 1080x1920 window is full
        // screen, a 1080x608 one is not.
        val isFullScreen = v.width >= window.width && v.height >= window.height
        if (isFullScreen != fullScreen) {
            fullScreen = isFullScreen
            args.onFullScreenChanged(isFullScreen)
        }
    }
}

/** The handler for [item]'s player view, reporting to [AbstractPlayerEngineItem.onFullScreenChanged]. */
@Suppress("UNUSED_PARAMETER")
internal fun createFullScreenHandler(kodein: DI, item: AbstractPlayerEngineItem): FullScreenHandler =
    FullScreenHandlerImpl(
        FullScreenHandlerArgs(item.playerView, item.playerView.context.findActivity(), item::onFullScreenChanged)
    )

private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
