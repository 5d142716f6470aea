/*
 * Builds a ReCallbackListener for a no-argument Kodein binding. It resolves a video view manager
 * delegate and a QoS listener from the container, each by type and tag, and passes them in that
 * order. Construction fails if either binding is absent.
 */
package com.solroria.main.di

import com.solroria.main.player.ReCallbackListener

import org.kodein.di.TT
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object ReCallbackListenerBinding : (NoArgSimpleBindingKodein<Any>) -> ReCallbackListener {
    override operator fun invoke(kodein: NoArgSimpleBindingKodein<Any>): ReCallbackListener =
        ReCallbackListener(
            kodein.dkodein.Instance(TT(VideoViewManagerDelegateTypeRef), "VIDEO_VIEW_MANAGER_DELEGATE"),
            kodein.dkodein.Instance(TT(QosListenerTypeRef), "QOS_LISTENER")
        )
}
