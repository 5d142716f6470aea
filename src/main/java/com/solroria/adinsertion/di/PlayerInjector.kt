/*
 * Builds a lazily initialised Kodein container that creates player delegates and DRM callers on
 * request. The constructor arguments are captured once and shared by every instance the factories
 * build. Values that change per call arrive as a PlayerFactoryParams or DrmRequestInfo argument.
 * Callers look up a binding by its companion tag and pass that argument each time.
 */
package com.solroria.adinsertion.di

import android.content.Context

import com.solroria.adinsertion.PlayerCallbackListener
import com.solroria.adinsertion.PlayerDelegate
import com.solroria.adinsertion.components.drm.DrmApiCaller
import com.solroria.adinsertion.components.drm.DrmRequestInfo
import com.solroria.adinsertion.components.drm.NbcTgsApiCaller
import com.solroria.adinsertion.exoplayer.ReExoPlayer
import com.solroria.common.api.ApiClient

import okhttp3.Call

import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.factory

class PlayerInjector(context: Context, contentCallFactory: Call.Factory, adCallFactory: Call.Factory, callbackListener: PlayerCallbackListener, apiClient: ApiClient) : DIAware {
    /**
     * DI.lazy defers running bindPlayer until the container is first used.
     */
    override val di = DI.lazy {
        bindPlayer(context, contentCallFactory, adCallFactory, callbackListener, apiClient)
    }

    private fun DI.MainBuilder.bindPlayer(context: Context, callFactory: Call.Factory, adCallFactory: Call.Factory, callbackListener: PlayerCallbackListener, apiClient: ApiClient) {
        // A factory binding builds a new ReExoPlayer on every lookup instead of reusing one.
        bind<PlayerDelegate>(PLAYER_DELEGATE) with factory { params: PlayerFactoryParams ->
            ReExoPlayer(params.uri, context, params.frameLayout, callFactory, adCallFactory, params.drmApiCaller, params.stallData, params.bufferOptions, params.restartState, callbackListener)
        }

        bind<DrmApiCaller>(DRM_CALLER) with factory { drmRequestInfo: DrmRequestInfo ->
            NbcTgsApiCaller(drmRequestInfo, apiClient)
        }
    }


    companion object {
        const val PLAYER_DELEGATE = "PLAYER_DELEGATE"
        const val DRM_CALLER = "DRM_CALLER"
    }

}
