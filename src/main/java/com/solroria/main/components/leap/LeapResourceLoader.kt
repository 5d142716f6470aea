/*
 * Follows the app store, copying config, controller and player state into fields and pushing each
 * resource into a relay whose distinct values start loadResource. Each load replaces the previous
 * pipeline. The resource becomes a stream of leaps from LeapEventStream, which ends once the
 * player reports non-live. Leaps judged unchanged are dropped, and nothing is published while a
 * redirect is pending. A leap with a notifications data source is first checked against that
 * endpoint, and an active notification is dispatched instead of the leap. Published leaps go to
 * OutboundBus and to the store as LeapUpdatedAction.
 */
package com.solroria.main.components.leap

import com.jakewharton.rxrelay2.BehaviorRelay
import com.solroria.common.ApiResult
import com.solroria.common.api.ApiClient
import com.solroria.common.api.ApiMediaType
import com.solroria.common.models.PidResource
import com.solroria.common.models.Resource
import com.solroria.common.models.leap.Leap
import com.solroria.common.models.leap.Notification
import com.solroria.common.models.leap.NotificationList
import com.solroria.main.OutboundBus
import com.solroria.main.components.ResourceLoader
import com.solroria.main.events.InitializationErrorEvent
import com.solroria.main.events.LeapChangedEvent
import com.solroria.main.events.NotificationEvent
import com.solroria.main.events.PlayerWarningEvent
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.actions.LeapUpdatedAction
import com.solroria.main.redux.actions.NotificationReceivedAction
import com.solroria.main.redux.state.AppState
import com.solroria.main.util.DisposableUtils
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.rekotlin.StoreSubscriber
import timber.log.Timber

internal class LeapResourceLoader(val apiClient: ApiClient) : StoreSubscriber<AppState>, Disposable, ResourceLoader {

    /**
     * Holds the relay subscription, and its disposed flag is what isDisposed reports.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * SupervisorJob keeps one failing notification check or poller from cancelling the others.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private val appStore = ReStore.getStore()
    private var currentResourceLoadingDisposable: Disposable? = null

    /**
     * Keeps the latest resource, which is read again later for the pid and the poll interval.
     */
    val resource: BehaviorRelay<Resource> = BehaviorRelay.create()

    private var leap: Leap? = null
    private var adId: String? = null
    /**
     * Stays null until player state arrives, and only an explicit false ends the leap stream, so
     * an unknown state counts as live.
     */
    private var isLive: Boolean? = null
    /**
     * The camera change and notification event fields are only ever overwritten with non-null
     * values in newState, so once set they persist. pendingRedirect follows controller state.
     */
    private var pendingRedirect: Notification? = null
    private var pendingCameraChange: Boolean? = null
    private var pendingOutboundNotificationEvent: NotificationEvent? = null


    init {
        appStore.subscribe(this)

        // Re-dispatching an equal resource does not restart loading.
        compositeDisposable.add(
                resource.distinctUntilChanged()
                        .subscribe {
                            loadResource(it)
                        }
        )
    }

    override fun loadResource(resource: Resource) {
        // Captured before the stream starts, so every LeapUpdatedAction from this load carries
        // this resource's ad uuid, or an empty string when it has no ad settings.
        val adId = resource?.adSettings?.uuid ?: ""
        // Only one pipeline stays active, so leaps from a replaced resource can no longer be
        // dispatched.
        currentResourceLoadingDisposable?.dispose()
        currentResourceLoadingDisposable = Observable.just(resource)
                .flatMap { mapResourceToLeapUpdateStream(it) }
                .takeUntil { isLive == false }   // cancel live pollers if video becomes vod
                .distinctUntilChanged { leap1, leap2 -> leapRequestIsIdentical(leap1, leap2) } // prevent duplicate leaps
                .doOnEach {
                    // Leap is confirmed to be new.  Check for pending conditions
                    if (it != null) {
                        // The stored pending notification event is posted again each time a leap
                        // passes deduplication, because it is never cleared here.
                        checkForPendingOutboundNotificationEvent()
                    }
                }
                .filter { pendingRedirect == null }
                .flatMap { activeRedirectDoesNotExist(it) }
                .onErrorResumeNext { e: Throwable ->
                    Timber.e(e)
                    OutboundBus.post(PlayerWarningEvent.create("Error loading asset", e))
                    OutboundBus.post(InitializationErrorEvent.create("Missing or invalid video source"))
                    // never() ends the pipeline quietly until the next loadResource disposes it.
                    Observable.never()
                }
                .subscribe {
                    it?.let { leap ->
                        OutboundBus.post(LeapChangedEvent(leap))
                        resource?.let {
                            // Dispatched only when the load was given a non-null resource.
                            ReStore.dispatchMain(LeapUpdatedAction(adId, leap, it))
                        }
                    }
                }
    }

    /**
     * Returning true drops leap2. For example, two leaps with equal eventStatus and equal
     * videoSources are dropped, while a change in eventStatus passes. A pending camera change lets
     * every leap through.
     */
    private fun leapRequestIsIdentical(leap1: Leap?, leap2: Leap?): Boolean {
        return when {
            leap1 == null || leap2 == null -> true

            pendingCameraChange == true -> false

            leap1.eventStatus != leap2.eventStatus -> false

            else -> leap1.videoSources == leap2.videoSources
        }
    }

    private fun checkForPendingOutboundNotificationEvent() {
        pendingOutboundNotificationEvent?.let {
            OutboundBus.post(NotificationEvent(it.notification, it.nextPid, it.previousPid))
        }
    }

    /**
     * Emits the leap when there is no notifications source, when the list is empty, or when the
     * result is Empty. A non-empty list completes without emitting, so the leap is never
     * published.
     */
    private fun activeRedirectDoesNotExist(leap: Leap): Observable<Leap> {
        return Observable.create<Leap> { emitter ->
            val notificationSource = leap.dataSources?.firstOrNull { "notifications".equals(it.name, true) }

            if (notificationSource == null) {
                emitter.onNext(leap)
                emitter.onComplete()
                return@create
            }

            coroutineScope.launch {
                // A resource that is not a PidResource gives an empty pid.
                val pid = (resource.value as? PidResource)?.pid ?: ""
                // The source url is used as a format pattern, with the pid as its only argument.
                val url = String.format(notificationSource.url ?: "", pid)
                val result = apiClient.getApiObject(NotificationList::class, url, apiMediaType = ApiMediaType.JSON)

                if (result is ApiResult.Success) {
                    val notificationList = result.value.notificationList

                    if (notificationList.isEmpty()) {
                        emitter.onNext(leap)
                        emitter.onComplete()
                    } else {
                        Timber.i("There is an active notification on the loaded pid.  Halting Loading Process")
                        emitter.onComplete()
                        // Only the last notification in the list is dispatched.
                        ReStore.dispatchMain(NotificationReceivedAction(notificationList.last()))
                    }
                } else if (result is ApiResult.Failure) {
                    // A failure becomes an error, which the onErrorResumeNext below turns back
                    // into the leap.
                    emitter.tryOnError(result.error)
                } else if (result is ApiResult.Empty) {
                    emitter.onNext(leap)
                    emitter.onComplete()
                }
            }
        }.onErrorResumeNext { e: Throwable ->
            Timber.e(e, "Error checking is there is an active notification.  Proceeding")
            Observable.just(leap)
        }.subscribeOn(Schedulers.io())
    }

    private fun mapResourceToLeapUpdateStream(resource: Resource): Observable<Leap> {
        // The poll interval comes from the relay's latest value, not from the argument.
        return LeapEventStream(resource, apiClient, coroutineScope, this.resource.value?.leapPollInterval)
                .responseStream()
    }


    override fun dispose() {
        appStore.unsubscribe(this)
        DisposableUtils.dispose(compositeDisposable)
        DisposableUtils.dispose(currentResourceLoadingDisposable)
        // Cancels the children only, leaving the scope itself active.
        coroutineScope.coroutineContext.cancelChildren()
    }

    override fun isDisposed(): Boolean = compositeDisposable.isDisposed

    /**
     * The store calls this on every state change.
     */
    override fun newState(appState: AppState) {
        appState.configState?.let {
            if (it.leap != null) {
                leap = it.leap
            }
            it.resource?.let {
                resource.accept(it)
            }
        }

        appState.controllerState?.let {
            if (it.pendingOutboundNotificationEvent != null) {
                pendingOutboundNotificationEvent = it.pendingOutboundNotificationEvent
            }
            pendingRedirect = it.pendingRedirect
            if (it.pendingCameraChange != null) {
                pendingCameraChange = it.pendingCameraChange
            }
        }

        appState.playerState?.let {
            // Overwritten on every player state, including with null.
            isLive = it.isLive
        }
    }
}
