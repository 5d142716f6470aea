/*
 * Builds a RePlayerImpl for a Kodein binding whose caller supplies a Context and a RePlayerView.
 * The other five dependencies are resolved from the container by type and tag. The caller's
 * Context goes first and the RePlayerView goes last.
 */
package com.solroria.main.di

import android.content.Context

import com.solroria.adinsertion.exoplayer.RePlayerView
import com.solroria.main.player.RePlayerImpl

import org.kodein.di.TT
import org.kodein.di.bindings.SimpleBindingKodein

internal object RePlayerImplBinding : (SimpleBindingKodein<Any>, Context, RePlayerView) -> RePlayerImpl {
    override operator fun invoke(
        kodein: SimpleBindingKodein<Any>,
        context: Context,
        rePlayerView: RePlayerView
    ): RePlayerImpl =
        RePlayerImpl(
            context, kodein.dkodein.Instance(TT(PlaylistClientTypeRef), "PLAYLIST_CLIENT"),
            kodein.dkodein.Instance(TT(OkHttpClientTypeRef()), "HTTP_CLIENT"),
            kodein.dkodein.Instance(TT(PlayerCallbackListenerTypeRef), "PLAYER_CALLBACK_LISTENER"),
            kodein.dkodein.Instance(TT(RePlayerApiClientTypeRef), "API_CLIENT"),
            kodein.dkodein.Instance(TT(EventStatusDelegateTypeRef), "EVENT_STATUS_DELEGATE"), rePlayerView
        )
}
