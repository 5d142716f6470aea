/*
 * Kodein factory that takes a FrameLayout as its argument and wraps it in a new RePlayerView.
 */
package com.solroria.main.di

import android.widget.FrameLayout
import com.solroria.adinsertion.PlayerCallbackListener
import com.solroria.adinsertion.exoplayer.RePlayerView
import com.squareup.picasso.Picasso
import org.kodein.di.bindings.SimpleBindingKodein
import org.kodein.di.generic.instance

internal object RePlayerViewBinding : (SimpleBindingKodein<*>, FrameLayout) -> RePlayerView {
    /**
     * The FrameLayout comes from the caller, while the callback listener and Picasso are resolved
     * by tag on each call.
     */
    override fun invoke(bindingKodein: SimpleBindingKodein<*>, frameLayout: FrameLayout) = RePlayerView(
        frameLayout,
        bindingKodein.instance<PlayerCallbackListener>(tag = "PLAYER_CALLBACK_LISTENER"),
        bindingKodein.instance<Picasso>(tag = "PICASSO")
    )
}
