/*
 * Polls a Leap configuration on a fixed interval and emits it as an Rx stream until its default
 * video source stops reporting live content. The constructor subscribes to the app store's config
 * state, which keeps storedResource current. responseStream calls resolveLeapIfNeeded on every
 * tick, and that method builds or fetches a Leap depending on the resource's type. For PID
 * resources the fetch runs a suspend API call in the given coroutine scope and blocks an io thread
 * until it answers. Failures are retried, then turned into empty results that the stream filters
 * out.
 */
package com.solroria.main.components.leap

import com.solroria.androidadinsertion.redux.state.ConfigState
import com.solroria.androidadinsertion.util.Optional
import com.solroria.common.ApiResult
import com.solroria.common.api.ApiClient
import com.solroria.common.api.ApiMediaType
import com.solroria.common.models.ClipResource
import com.solroria.common.models.PidResource
import com.solroria.common.models.PlaylistType
import com.solroria.common.models.Resource
import com.solroria.common.models.VodResource
import com.solroria.common.models.leap.Leap
import com.solroria.common.models.leap.videosources.VideoSource
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.state.AppState
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.rekotlin.Store
import org.rekotlin.StoreSubscriber
import timber.log.Timber
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class LeapEventStream(
    private val resource: Resource,
    private val apiClient: ApiClient,
    private val coroutineScope: CoroutineScope,
    private val leapPollingRate: Int?
) : StoreSubscriber<ConfigState> {

    private val appStore: Store<AppState> = ReStore.getStore()

    private var storedResource: Resource

    init {
        // storedResource is assigned after subscribing, so the constructor's resource replaces any
        // state delivered while subscribing.
        appStore.subscribe(this) { it.select { state -> state.configState } }
        storedResource = resource
    }

    fun responseStream(): Observable<Leap> =
        Observable
            .interval(
                0,
                (leapPollingRate?.toLong() ?: 60),
                TimeUnit.SECONDS
            )
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMapSingle {
                resolveLeapIfNeeded()
            }
            .filter { it.isPresent() }
            .map { it.get() }
            .takeUntil {
                // takeUntil emits the item and then completes when this returns true. A "LIVE"
                // type returns false and polling continues; "VOD", any other type or a null source
                // ends the stream after one emission.
                it?.defaultVideoSource?.type?.let { type ->
                    if (type != PlaylistType.VOD.toString()) {
                        val isLive = type == PlaylistType.LIVE.toString()
                        Timber.e("is live? %s", isLive)
                        !isLive
                    } else {
                        true
                    }
                } ?: true
            }
            // The store is used on the main thread only; the stream may end on an io thread.
            .doFinally { ReStore.mainScope.launch { appStore.unsubscribe(this@LeapEventStream) } }
    // No video to follow, EOC reached

    private fun resolveLeapIfNeeded(): Single<Optional<Leap>> {
        return Single.create<Optional<Leap>> { emitter ->
            try {
                // Branches on the constructor's resource, not on storedResource, so store updates
                // do not change what is polled.
                when (resource) {
                    is VodResource -> emitter.onSuccess(Optional.of(resource.leapConfig))
                    is PidResource -> emitter.onSuccess(Optional.of(checkForUpdatedLeap(resource.leapUrl)))
                    is ClipResource -> emitter.onSuccess(Optional.of(formatClipToLeap(resource.url)))
                    else -> emitter.onSuccess(Optional.ofNull())
                }
            } catch (e: Exception) {
                // tryOnError is used so an error arriving after disposal is not raised as
                // undeliverable.
                emitter.tryOnError(e)
            }
        }.retry(RETRY_COUNT)
            .onErrorReturn{
                // Reached only after the first attempt and three retries have all failed. The
                // empty value is dropped by the filter in responseStream, so polling goes on at
                // the next tick.
                Timber.e(it)
                Optional.ofNull()
            }
    }

    private fun formatClipToLeap(url: String): Leap {
        // Wraps a clip URL as a single source of type "clip", so clips flow
        // through the same Leap path.
        return Leap(
            videoSources = listOf(
                VideoSource(
                customSourceUrl = url,
                type =  "clip"
            )
            )
        )
    }

    private fun checkForUpdatedLeap(url: String): Leap {
        return fetchLeap(url)
    }

    private fun fetchLeap(url: String): Leap {
        val isBackup = AtomicBoolean(false)
        // blockingFirst holds the io thread until the coroutine emits. An ApiResult.Failure is
        // rethrown here and caught by the try in resolveLeapIfNeeded.
        return Observable.just(url)
            .observeOn(Schedulers.io())
            .flatMapSingle { leapUrl ->
                Single.create<Leap> { emitter ->
                    coroutineScope.launch {
                        when (val leapCreateResult = apiClient.getApiObject(Leap::class, leapUrl, null, ApiMediaType.JSON)) {
                            is ApiResult.Success -> emitter.onSuccess(leapCreateResult.value)
                            is ApiResult.Failure -> emitter.tryOnError(leapCreateResult.error)
                            else -> emitter.tryOnError(IllegalStateException("Empty Leap response"))
                        }
                    }
                }
            }
            .blockingFirst()
    }

    override fun newState(configState: ConfigState) {
        // A null state or a null resource leaves the previous storedResource in place.
        configState?.resource?.let { storedResource = it }
    }

    private val platform: String
        get() = storedResource.platform ?: UNKNOWN_PLATFORM

    companion object {
        private const val RETRY_COUNT = 3L
        private const val UNKNOWN_PLATFORM = "UNKNOWN PLATFORM"
    }

}
