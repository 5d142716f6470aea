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
import com.solroria.common.api.ApiClient
import com.solroria.common.json.JsonConverter
import com.solroria.common.networking.NetworkHandler
import com.squareup.picasso.Picasso
import java.net.CookieManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import okhttp3.CookieJar
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.LazyKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.multiton
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

class AdInsertionApplication(val context: Context) : KodeinAware {
    /**
     * Kodein.lazy defers running this block until kodein is first used, so constructing the class
     * does no wiring.
     */
    override val kodein: LazyKodein = Kodein.lazy {
        bind<Context>(APPLICATION_CONTEXT) with singleton { context }
        // Both scopes are providers, so every consumer receives its own new CoroutineScope rather
        // than sharing one.
        bind<CoroutineScope>(IO_SCOPE) with provider { CoroutineScope(Dispatchers.IO) }
        bind<CoroutineScope>(MAIN_SCOPE) with provider { MainScope() }
        // One in-memory CookieManager backs the singleton client below, so cookies set by any
        // request are sent by every component that uses HTTP_CLIENT.
        bind<CookieJar>(COOKIE_JAR) with singleton { JavaNetCookieJar(CookieManager()) }
        bind<OkHttpClient>(HTTP_CLIENT) with singleton { OkHttpClient.Builder().cookieJar(instance(COOKIE_JAR)).build() }
        // MediaInterceptor gets a fresh PlaylistInterceptor on each retrieval. The singleton
        // PlaylistClient keeps the one it received when first created, so the two never share an
        // interceptor instance.
        bind<PlaylistInterceptor>(PLAYLIST_INTERCEPTOR) with provider { PlaylistInterceptor(ioScope = instance(IO_SCOPE), client = instance(HTTP_CLIENT)) }
        bind<PlaylistMultiCdnGenerator>(PLAYLIST_MULTI_CDN_GENERATOR) with singleton { PlaylistMultiCdnGenerator(client = instance(HTTP_CLIENT)) }
        bind<MediaInterceptor>(MEDIA_INTERCEPTOR) with provider { MediaInterceptor(playlistInterceptor = instance(PLAYLIST_INTERCEPTOR), client = instance(HTTP_CLIENT)) }
        bind<PlaylistClient>(PLAYLIST_CLIENT) with singleton { PlaylistClient(mainScope = instance(MAIN_SCOPE), playlistInterceptor = instance(PLAYLIST_INTERCEPTOR)) }
        bind<NetworkHandler>(NETWORK_HANDLER) with singleton { NetworkHandler(applicationContext = instance(APPLICATION_CONTEXT)) }
        bind<JsonConverter>(JSON_CONVERTER) with singleton { JsonConverter() }
        bind<ApiClient>(API_CLIENT) with singleton { ApiClient(httpClient = instance(HTTP_CLIENT), networkHandler = instance(NETWORK_HANDLER), jsonConverter = instance(JSON_CONVERTER)) }
        // Picasso is built from the constructor context directly, the same object bound as
        // APPLICATION_CONTEXT.
        bind<Picasso>(PICASSO) with singleton { Picasso.Builder(context).build() }
        bindComponents()
    }

    /**
     * Extension on the builder so these component bindings land in the same container as the
     * infrastructure bindings above; it can only be called from inside the Kodein.lazy block.
     */
    private fun Kodein.MainBuilder.bindComponents() {
        bind<DefaultVideoViewManagerDelegate>(VIDEO_VIEW_MANAGER_DELEGATE) with singleton { DefaultVideoViewManagerDelegate() }
        bind<DefaultAdTrackerDelegate>(AD_TRACKER_DELEGATE) with singleton { DefaultAdTrackerDelegate() }
        bind<ReAdPlayerCallbackListener>(PLAYER_CALLBACK_LISTENER) with singleton { ReAdPlayerCallbackListener(mainScope = instance(MAIN_SCOPE)) }
        bind<DefaultAdManagerDelegate>(AD_MANAGER_DELEGATE) with singleton { DefaultAdManagerDelegate() }
        // Each retrieval builds a new ReAdManager with its own ResourceLoader, while the
        // PlaylistMultiCdnGenerator stays shared.
        bind<ReAdManager>(RE_AD_MANAGER) with provider {
            ReAdManager(
                resourceLoader = instance(RESOURCE_LOADER),
                playlistMultiCdnGenerator = instance(PLAYLIST_MULTI_CDN_GENERATOR)
            )
        }
        // One RePlayer per Context argument. A different Context yields a different player, each
        // with its own ReAdManager but the shared PlaylistClient, callback listener and
        // view-manager delegate.
        bind<RePlayer>(RE_PLAYER) with multiton { context: Context ->
            RePlayer(
                context = context,
                reAdManager = instance(RE_AD_MANAGER),
                playlistClient = instance(PLAYLIST_CLIENT),
                mediaInterceptor = instance(MEDIA_INTERCEPTOR),
                playerCallbackListener = instance(PLAYER_CALLBACK_LISTENER),
                videoViewManagerDelegate = instance(VIDEO_VIEW_MANAGER_DELEGATE)
            )
        }
        // Each new ResourceLoader gets its own IO scope but the singleton listener and delegates,
        // so callbacks from all loaders reach one ReAdPlayerCallbackListener.
        bind<ResourceLoader>(RESOURCE_LOADER) with provider {
            ResourceLoader(
                ioScope = instance(IO_SCOPE),
                callbackListener = instance(PLAYER_CALLBACK_LISTENER),
                trackerDelegate = instance(AD_TRACKER_DELEGATE),
                managerDelegate = instance(AD_MANAGER_DELEGATE)
            )
        }
        bind<AnalyticsApi>(ANALYTICS_API) with multiton { applicationId: String ->
            AnalyticsApi(
                applicationId = applicationId,
                client = instance(API_CLIENT)
            )
        }
        // Passes its own applicationId on to ANALYTICS_API, so for a given id the AuthApplier and
        // any direct retrieval share one AnalyticsApi.
        bind<AuthApplier>(AUTH_APPLIER) with multiton { applicationId: String ->
            AuthApplier(
                analyticsApi = instance(ANALYTICS_API, applicationId),
                httpClient = instance(HTTP_CLIENT)
            )
        }
        bind<QosListener>(QOS_LISTENER) with singleton { QosListener() }
        bind<DefaultEventStatusDelegate>(EVENT_STATUS_DELEGATE) with singleton { DefaultEventStatusDelegate() }
        // AUTH_APPLIER is keyed by context.packageName, so views created from contexts of the same
        // package share one AuthApplier and AnalyticsApi.
        bind<RePlayerView>(RE_PLAYER_VIEW) with multiton { context: Context ->
            RePlayerView(
                context = context,
                picasso = instance(PICASSO),
                authApplier = instance(AUTH_APPLIER, context.packageName),
                qosListener = instance(QOS_LISTENER),
                eventStatusDelegate = instance(EVENT_STATUS_DELEGATE)
            )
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
