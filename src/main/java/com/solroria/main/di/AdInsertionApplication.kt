/*
 * Wires the ad-insertion player's object graph into a Kodein container, binding every dependency
 * under a string tag from the companion object. The container is built lazily on first access to
 * kodein. Bindings resolve only when retrieved, so their order does not matter: ReAdManager names
 * RESOURCE_LOADER before it is bound. Singletons are shared across the graph, providers build a
 * fresh object per retrieval, and multitons keep one object per argument. All network-bound
 * components share a single OkHttpClient and its cookie jar.
 */
package com.solroria.main.di

import android.content.Context
import android.widget.FrameLayout
import com.solroria.adinsertion.PlayerCallbackListener
import com.solroria.adinsertion.analytics.AnalyticsApi
import com.solroria.adinsertion.analytics.AnalyticsDelegate
import com.solroria.adinsertion.analytics.AnalyticsStateListener
import com.solroria.adinsertion.analytics.NoOpAnalyticsApi
import com.solroria.adinsertion.analytics.ConvivaData
import com.solroria.adinsertion.components.EventStatusDelegate
import com.solroria.adinsertion.exoplayer.RePlayerView
import com.solroria.common.api.ApiClient
import com.solroria.common.json.JsonConverter
import com.solroria.common.constants.AdLevelAdapter
import com.solroria.common.constants.EnumLogLevelAdapter
import com.solroria.common.models.Resource
import com.solroria.common.models.leap.Leap
import com.solroria.common.models.leap.Notification
import com.solroria.common.models.leap.NotificationList
import com.solroria.common.models.leap.videosources.VideoSource
import com.solroria.common.networking.NetworkHandler
import com.solroria.main.ads.AdTrackerDelegate
import com.solroria.main.ads.ReAdManager
import com.solroria.main.ads.ReAdManagerImpl
import com.solroria.main.ads.adapters.AdManagerDelegate
import com.solroria.main.ads.adapters.FWAdManager
import com.solroria.main.ads.adapters.FWVideoViewManager
import com.solroria.main.ads.adapters.VideoViewManagerDelegate
import com.solroria.main.auth.AuthApplierCallbackListener
import com.solroria.main.auth.AuthApplierDelegate
import com.solroria.main.auth.NbcsAuthApplier
import com.solroria.main.auth.ClientAuthPayload
import com.solroria.main.auth.MultiCdnAuthResponseJson
import com.solroria.main.model.CacheUserModel
import com.solroria.main.components.EventStatusHandler
import com.solroria.main.components.ResourceLoader
import com.solroria.main.components.leap.LeapResourceLoader
import com.solroria.main.datasources.affiliates.AffiliateList
import com.solroria.main.datasources.dma.Dma
import com.solroria.main.datasources.dma.DmaAdapter
import com.solroria.main.http.InMemoryCookieJar
import com.solroria.main.http.MediaSourceRequestInterceptor
import com.solroria.main.parser.HlsPlaylistInterceptor
import com.solroria.main.parser.HlsPlaylistMultiCdnGenerator
import com.solroria.main.parser.PlaylistInterceptor
import com.solroria.main.parser.PlaylistMultiCdnGenerator
import com.solroria.main.player.ReCallbackListener
import com.solroria.main.player.RePlayer
import com.solroria.main.player.RePlayerImpl
import com.solroria.main.qos.QosListener
import com.solroria.main.qos.QosPanelListener
import com.solroria.androidadinsertion.model.CueData
import com.solroria.androidadinsertion.model.UpidMPU
import com.squareup.picasso.Picasso
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import okhttp3.Call
import okhttp3.CookieJar
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.LazyDelegate
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton
import kotlin.reflect.KProperty

class AdInsertionApplication(val context: Context) : DIAware {
    /**
     * DI.lazy defers running this block until the container is first used, so constructing the
     * class does no wiring. (Kodein 7: the bindings of the compiled Kodein 6 module in this
     * package, *Binding / *Provider, written as one builder.)
     */
    override val di: DI = DI.lazy {
        bind<Context>(APPLICATION_CONTEXT) with singleton { this@AdInsertionApplication.context }
        // Both scopes are providers, so every consumer receives its own new CoroutineScope rather
        // than sharing one.
        bind<CoroutineScope>(IO_SCOPE) with provider { CoroutineScope(Dispatchers.IO) }
        bind<CoroutineScope>(MAIN_SCOPE) with provider { MainScope() }
        bind<CookieJar>(COOKIE_JAR) with singleton { InMemoryCookieJar() }
        // Plain client (API calls, ad calls, CDN masters for the multi-CDN merge).
        bind<OkHttpClient>(HTTP_CLIENT) with singleton {
            OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(8, TimeUnit.SECONDS)
                .cookieJar(instance(COOKIE_JAR))
                .retryOnConnectionFailure(true)
                .build()
        }
        // Content playlists go through the media interceptor (playlist interception, multi-CDN).
        bind<Call.Factory>(PLAYLIST_CLIENT) with singleton {
            OkHttpClient.Builder()
                .addInterceptor(instance<Interceptor>(MEDIA_INTERCEPTOR))
                .connectTimeout(8L, TimeUnit.SECONDS)
                .readTimeout(8L, TimeUnit.SECONDS)
                .cookieJar(instance(COOKIE_JAR))
                .retryOnConnectionFailure(true)
                .build()
        }
        bind<PlaylistInterceptor>(PLAYLIST_INTERCEPTOR) with singleton { HlsPlaylistInterceptor(instance(JSON_CONVERTER)) }
        bind<PlaylistMultiCdnGenerator>(PLAYLIST_MULTI_CDN_GENERATOR) with singleton { HlsPlaylistMultiCdnGenerator(instance(HTTP_CLIENT)) }
        bind<Interceptor>(MEDIA_INTERCEPTOR) with singleton {
            MediaSourceRequestInterceptor(instance(PLAYLIST_INTERCEPTOR), instance(PLAYLIST_MULTI_CDN_GENERATOR))
        }
        bind<NetworkHandler>(NETWORK_HANDLER) with singleton { NetworkHandler(instance(HTTP_CLIENT)) }
        bind<JsonConverter>(JSON_CONVERTER) with singleton {
            val builder = JsonConverter.Builder()
                .defineCustomAdapter(AdLevelAdapter())
                .defineCustomAdapter(DmaAdapter())
                .defineCustomAdapter(EnumLogLevelAdapter())
            builder.registerTypeAdapter(MultiCdnAuthResponseJson::class)
            builder.registerTypeAdapter(Leap::class)
            builder.registerTypeAdapter(Notification::class)
            builder.registerTypeAdapter(NotificationList::class)
            builder.registerTypeAdapter(Dma::class)
            builder.registerTypeAdapter(AffiliateList::class)
            builder.registerTypeAdapter(CacheUserModel::class)
            builder.registerTypeAdapter(CueData::class)
            builder.registerTypeAdapter(UpidMPU::class)
            builder.registerTypeAdapter(ClientAuthPayload::class)
            builder.build()
        }
        bind<ApiClient>(API_CLIENT) with singleton { ApiClient(instance(NETWORK_HANDLER), instance(JSON_CONVERTER)) }
        bind<Picasso>(PICASSO) with singleton { Picasso.Builder(this@AdInsertionApplication.context).indicatorsEnabled(false).build() }
        bindComponents()
    }

    /**
     * Extension on the builder so these component bindings land in the same container as the
     * infrastructure bindings above; it can only be called from inside the DI.lazy block.
     */
    private fun DI.MainBuilder.bindComponents() {
        bind<VideoViewManagerDelegate>(VIDEO_VIEW_MANAGER_DELEGATE) with singleton { FWVideoViewManager(instance(HTTP_CLIENT)) }
        bind<AdTrackerDelegate>(AD_TRACKER_DELEGATE) with singleton { AdTrackerDelegate() }
        bind<AdManagerDelegate>(AD_MANAGER_DELEGATE) with singleton { FWAdManager() }
        bind<EventStatusDelegate>(EVENT_STATUS_DELEGATE) with singleton { EventStatusHandler() }
        bind<QosListener>(QOS_LISTENER) with singleton { QosPanelListener() }
        bind<PlayerCallbackListener>(PLAYER_CALLBACK_LISTENER) with singleton {
            ReCallbackListener(instance(VIDEO_VIEW_MANAGER_DELEGATE), instance(QOS_LISTENER))
        }
        bind<ReAdManager>(RE_AD_MANAGER) with provider {
            ReAdManagerImpl(instance(AD_MANAGER_DELEGATE), instance(AD_TRACKER_DELEGATE), instance(APPLICATION_CONTEXT))
        }
        bind<ResourceLoader>(RESOURCE_LOADER) with provider { LeapResourceLoader(instance(API_CLIENT)) }
        bind<RePlayerView>(RE_PLAYER_VIEW) with factory { frameLayout: FrameLayout ->
            RePlayerView(frameLayout, instance(PLAYER_CALLBACK_LISTENER), instance(PICASSO))
        }
        bind<RePlayer>(RE_PLAYER) with factory { args: Pair<Context, RePlayerView> ->
            RePlayerImpl(
                args.first, instance(PLAYLIST_CLIENT), instance<OkHttpClient>(HTTP_CLIENT),
                instance(PLAYER_CALLBACK_LISTENER), instance(API_CLIENT), instance(EVENT_STATUS_DELEGATE), args.second
            )
        }
        bind<AuthApplierDelegate>(AUTH_APPLIER) with factory { args: Triple<VideoSource, Resource, AuthApplierCallbackListener> ->
            NbcsAuthApplier(instance(API_CLIENT), args.first, args.second, args.third)
        }
        // The compiled module bound ConvivaApi(data, context, listener, delegate) here; the Conviva
        // SDK is not in the build (ConvivaApi stays out), so analytics go to the no-op API.
        bind<AnalyticsApi>(ANALYTICS_API) with factory { _: Multi4<ConvivaData, Context, AnalyticsStateListener, AnalyticsDelegate> ->
            NoOpAnalyticsApi()
        }
    }

    /**
     * Each tag pairs with the bound type. A tag used in instance() must match the one in bind()
     * exactly, or retrieval fails at run time.
     */
    companion object {
        const val AD_MANAGER_DELEGATE = "AD_MANAGER_DELEGATE"
        const val AD_TRACKER_DELEGATE = "AD_TRACKER_DELEGATE"
        const val ANALYTICS_API = "ANALYTICS_API"
        const val API_CLIENT = "API_CLIENT"
        const val APPLICATION_CONTEXT = "APPLICATION_CONTEXT"
        const val AUTH_APPLIER = "AUTH_APPLIER"
        const val COOKIE_JAR = "COOKIE_JAR"
        const val EVENT_STATUS_DELEGATE = "EVENT_STATUS_DELEGATE"
        const val HTTP_CLIENT = "HTTP_CLIENT"
        const val IO_SCOPE = "IO_SCOPE"
        const val JSON_CONVERTER = "JSON_CONVERTER"
        const val MAIN_SCOPE = "MAIN_SCOPE"
        const val MEDIA_INTERCEPTOR = "MEDIA_INTERCEPTOR"
        const val NETWORK_HANDLER = "NETWORK_HANDLER"
        const val PICASSO = "PICASSO"
        const val PLAYER_CALLBACK_LISTENER = "PLAYER_CALLBACK_LISTENER"
        const val PLAYLIST_CLIENT = "PLAYLIST_CLIENT"
        const val PLAYLIST_INTERCEPTOR = "PLAYLIST_INTERCEPTOR"
        const val PLAYLIST_MULTI_CDN_GENERATOR = "PLAYLIST_MULTI_CDN_GENERATOR"
        const val QOS_LISTENER = "QOS_LISTENER"
        const val RESOURCE_LOADER = "RESOURCE_LOADER"
        const val RE_AD_MANAGER = "RE_AD_MANAGER"
        const val RE_PLAYER = "RE_PLAYER"
        const val RE_PLAYER_VIEW = "RE_PLAYER_VIEW"
        const val VIDEO_VIEW_MANAGER_DELEGATE = "VIDEO_VIEW_MANAGER_DELEGATE"
    }
}

/** Key of a four-argument factory binding (Kodein 7 has no multi-argument factories). */
data class Multi4<A1, A2, A3, A4>(val a1: A1, val a2: A2, val a3: A3, val a4: A4)

/**
 * Kodein 6's multi-argument factory retrievals on Kodein 7, which has none: the binding takes a
 * Pair, Triple or Multi4 of the arguments.
 */
inline fun <reified A1 : Any, reified A2 : Any, reified T : Any> DIAware.factory2(tag: Any? = null) =
    MultiArgFactory { direct.factory<Pair<A1, A2>, T>(tag).let { f -> { a1: A1, a2: A2 -> f(Pair(a1, a2)) } } }

inline fun <reified A1 : Any, reified A2 : Any, reified A3 : Any, reified T : Any> DIAware.factory3(tag: Any? = null) =
    MultiArgFactory { direct.factory<Triple<A1, A2, A3>, T>(tag).let { f -> { a1: A1, a2: A2, a3: A3 -> f(Triple(a1, a2, a3)) } } }

inline fun <reified A1 : Any, reified A2 : Any, reified A3 : Any, reified A4 : Any, reified T : Any> DIAware.factory4(tag: Any? = null) =
    MultiArgFactory { direct.factory<Multi4<A1, A2, A3, A4>, T>(tag).let { f -> { a1: A1, a2: A2, a3: A3, a4: A4 -> f(Multi4(a1, a2, a3, a4)) } } }

/** Resolves the factory on first use, like Kodein's own retrieval delegates. */
class MultiArgFactory<V>(private val resolve: () -> V) : LazyDelegate<V> {
    override fun provideDelegate(receiver: Any?, prop: KProperty<Any?>): Lazy<V> = lazy(resolve)
}
