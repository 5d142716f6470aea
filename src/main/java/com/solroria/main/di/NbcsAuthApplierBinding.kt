/*
 * Builds an NbcsAuthApplier for a Kodein binding whose caller supplies the video source, the
 * player vars and the auth callback listener. Only the ApiClient tagged API_CLIENT comes from the
 * container.
 */
package com.solroria.main.di

import com.solroria.common.models.PlayerVars
import com.solroria.common.models.leap.videosources.VideoSource
import com.solroria.main.auth.AuthApplierCallbackListener
import com.solroria.main.auth.NbcsAuthApplier

import org.kodein.di.TT
import org.kodein.di.bindings.SimpleBindingKodein

internal object NbcsAuthApplierBinding : (SimpleBindingKodein<Any>, VideoSource, PlayerVars, AuthApplierCallbackListener)
    -> NbcsAuthApplier {
    override fun invoke(kodein: SimpleBindingKodein<Any>, videoSource: VideoSource, playerVars: PlayerVars,
            authCallBackListener: AuthApplierCallbackListener)
            : NbcsAuthApplier = NbcsAuthApplier(
        kodein.dkodein.Instance(TT(NbcsApiClientTypeRef), "API_CLIENT"),
        videoSource,
        playerVars,
        authCallBackListener
    )

}
