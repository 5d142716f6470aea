/*
 * AuthHandler watches the app store, keeps the leap, resource, entitlement and override data it
 * needs, and pushes each new active video source into a state flow. A coroutine collecting that
 * flow on the given scope applies auth to the source and dispatches the result back to the store.
 * Auth comes either from an override token added to the URL or from an AuthApplier built around a
 * delegate from the factory. That delegate reports payload and multi-CDN results back through the
 * listener methods at the end. dispose stops the collector and unsubscribes from the store.
 */
package com.solroria.main.components.auth

import com.solroria.common.models.PidResource
import com.solroria.common.models.PlayerVars
import com.solroria.common.models.Resource
import com.solroria.common.models.leap.Leap
import com.solroria.common.models.leap.videosources.VideoSource
import com.solroria.main.OutboundBus
import com.solroria.main.auth.AuthApplier
import com.solroria.main.auth.AuthApplierCallbackListener
import com.solroria.main.auth.AuthApplierDelegate
import com.solroria.main.auth.ClientAuthPayload
import com.solroria.main.auth.MultiCdnAuthResponse
import com.solroria.main.auth.PlayerEntitlement
import com.solroria.main.auth.RedirectData
import com.solroria.main.auth.model.EntitlementData
import com.solroria.main.events.AuthErrorEvent
import com.solroria.main.events.AuthRequestStartedEvent
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.actions.AuthAppliedToVideoSourceEvent
import com.solroria.main.redux.actions.AuthPayloadUpdatedAction
import com.solroria.main.redux.actions.MultiCdnAuthResponseReceived
import com.solroria.main.redux.state.AppState

import io.reactivex.disposables.Disposable

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.suspendCancellableCoroutine

import org.rekotlin.Store
import org.rekotlin.StoreSubscriber

import timber.log.Timber

class AuthHandler(ioScope: CoroutineScope, private val authDelegateFactory: (videoSource: VideoSource, resource: Resource, authApplierCallbackListener: AuthApplierCallbackListener) -> AuthApplierDelegate) : Disposable, StoreSubscriber<AppState>, AuthApplierCallbackListener {
    private var leap: Leap? = null
    private var resource: Resource? = null
    private var preRedirectPid: String? = null
    private var playerEntitlement: PlayerEntitlement? = null
    private var authOverrideToken: String? = null
    private var usePrimary = true

    /**
     * StateFlow skips a value equal to the current one, so the same source set twice in a row is
     * processed only once.
     */
    private val stateFlow: MutableStateFlow<VideoSource?> = MutableStateFlow<VideoSource?>(null)
    private val appStore: Store<AppState> = ReStore.getStore()
    private var flowJob: Job? = null

    init {
        // skipRepeats makes newState run only when the app state has changed.
        appStore.subscribe(this@AuthHandler) { state ->
            state.skipRepeats()
        }

        // The flow starts out null, and that value is skipped. ensureActive throws once dispose
        // has cancelled the job, so no further sources are processed.
        flowJob = stateFlow.onEach {
            if (it != null) {
                flowJob?.ensureActive()
                onVideoSourceToApplyAuthTo(it)
            }
        }.launchIn(ioScope)
    }

    internal suspend fun onVideoSourceToApplyAuthTo(videoSource: VideoSource) {
        try {
            // Until a leap has arrived, nothing is dispatched for a source.
            val localLeap = leap ?: return
            val localResource = resource
            val localAuth = localLeap.auth
            val localEventConfig = localLeap.eventConfig
            val localPid = localLeap.pid
            val localPlayerVars = localResource as? PlayerVars
            // Auth is applied unless the source needs none (no pid from leap, or authentication type "false")
            if (localPid == null && !videoSource.loadedFromLeap || localPid != null && localAuth?.authenticationType != "false") {
                // && binds tighter than ||. With no pid and a source loaded from leap, the test is
                // false and the source passes through unchanged.
                val localAuthOverrideToken = authOverrideToken
                val authorizedVideoSource = if (localAuthOverrideToken != null) {
                    // The token becomes the query string, so a source "a.m3u8" with token "t=1"
                    // becomes "a.m3u8?t=1". The AuthApplier is skipped.
                    val separator = if ("${videoSource.sourceUrl}".contains('?')) '&' else '?'
                    val url = "${videoSource.sourceUrl}$separator$localAuthOverrideToken"
                    val vS = videoSource.copy(customSourceUrl = url)

                    OutboundBus.post(AuthRequestStartedEvent.create(url))
                    vS
                } else {
                    // Pairs the pid from before the redirect with the current resource's pid. The
                    // second one is null unless the resource is a PidResource.
                    val redirectData = RedirectData(preRedirectPid, (resource as? PidResource)?.pid)
                    val localPlayerEntitlement = resolveEntitlement((redirectData))


                    // The delegate is built only when a resource exists. It gets this handler as
                    // its listener, so its callbacks reach updateAuthPayload and
                    // updateMultiCdnAuthResponse.
                    val authApplierDelegate = resource?.let {
                        authDelegateFactory( videoSource, it, this)
                    }
                    // If any input is missing, the source is dispatched without auth.
                    if (localPid != null && localEventConfig != null && localPlayerVars != null && authApplierDelegate != null) {
                        val authApplier =
                            AuthApplier(
                                localAuth,
                                localPid,
                                videoSource,
                                localEventConfig,
                                localPlayerVars,
                                localPlayerEntitlement,
                                authApplierDelegate,
                                usePrimary
                            )
                        authApplier.authorizedVideoSource()
                    } else {
                        videoSource
                    }
                }
                onAuthApplied(authorizedVideoSource)
            } else {
                onAuthApplied(videoSource)
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            // On failure, nothing is dispatched for the source. Only the log entry and the
            // AuthErrorEvent report it.
            Timber.e(exception, "Error applying auth.  Asset may not play successfully")
            OutboundBus.post(AuthErrorEvent.createAuthErrorEvent("Error applying auth"))
        }
    }

    internal suspend fun resolveEntitlement(redirectData: RedirectData): EntitlementData? {
        // If the old pid is null or empty, this returns null at once. Otherwise blockingForEach
        // blocks the current thread while reading the entitlement stream. The isActive check lets
        // only the first item resume the coroutine, so later items cannot resume it twice.
        val result: EntitlementData? = suspendCancellableCoroutine { continuation ->
            if(redirectData.oldPid.isNullOrEmpty()) {
                continuation.resume(null)
            } else {
                playerEntitlement?.getEntitlement(redirectData)?.blockingForEach {
                    if (continuation.isActive) continuation.resume(it)
                }
                if (continuation.isActive) continuation.resume(null)
            }
        }

        return result
    }

    private fun onAuthApplied(videoSource: VideoSource) {
        // Hands the source, with or without auth, back to the store.
        ReStore.dispatchMain(AuthAppliedToVideoSourceEvent(videoSource))
    }

    override fun dispose() {
        flowJob?.cancel()
        appStore.unsubscribe(this)
    }

    override fun isDisposed(): Boolean {
        // Counts as disposed only once the flow job exists and has been cancelled.
        return flowJob?.isCancelled == true
    }

    override fun newState(state: AppState) {
        // Most fields are overwritten only by non-null values. The exceptions are leap and
        // usePrimary, which take whatever the state holds.
        state.configState?.let { configState ->
            leap = configState.leap
            configState.resource?.let { resource = it }
        }
        state.controllerState?.let { controllerState ->
            controllerState.authOverrideToken?.let { authOverrideToken = it }
            controllerState.preRedirectPid?.let { preRedirectPid = it }
            // Assigning a new source here is what starts auth work in the collector.
            controllerState.activeVideoSource?.let { stateFlow.value = it }
            controllerState.playerEntitlement?.let { playerEntitlement = it }
            usePrimary = controllerState.usePrimaryCdnSource
        }
    }

    override fun updateAuthPayload(payload: ClientAuthPayload) {
        // Called by the auth delegate; forwards its payload into the store.
        ReStore.dispatchMain(AuthPayloadUpdatedAction(payload))
    }

    override fun updateMultiCdnAuthResponse(response: MultiCdnAuthResponse) {
        ReStore.dispatchMain(MultiCdnAuthResponseReceived(response))
    }
}
