/*
 * Feeds one asset's playback state into an analytics API. The constructor subscribes to the Redux
 * store, and `newState` copies player, ad, controller and config fields into behavior relays and
 * the `resource` field. `init()` must run after the config state has set `resource`, because it
 * reads `enableConviva` from it. When enabled, `init()` builds the API through a Kodein factory,
 * opens a session, and subscribes handlers to the relays and to outbound bus events. Each handler
 * forwards a change to the API. `dispose` stops those subscriptions and then closes the session.
 */
package com.solroria.main.components.analytics

import android.content.Context
import android.text.TextUtils

import com.jakewharton.rxrelay2.BehaviorRelay
import com.solroria.adinsertion.SeekingReason
import com.solroria.adinsertion.analytics.AnalyticsApi
import com.solroria.adinsertion.analytics.AnalyticsDelegate
import com.solroria.adinsertion.analytics.AnalyticsStateListener
import com.solroria.adinsertion.analytics.ConvivaData
import com.solroria.adinsertion.analytics.NoOpAnalyticsApi
import com.solroria.adinsertion.exoplayer.model.SeekableRange
import com.solroria.androidadinsertion.util.Optional
import com.solroria.common.models.Resource
import com.solroria.common.time.ReTime
import com.solroria.main.OutboundBus
import com.solroria.main.ads.models.ResolvedAdCue
import com.solroria.main.di.AdInsertionApplication
import com.solroria.main.events.AdBreakCompleteEvent
import com.solroria.main.events.CloseSessionEvent
import com.solroria.main.events.ConvivaErrorEvent
import com.solroria.main.events.PlayerErrorEvent
import com.solroria.main.events.SeekEnd
import com.solroria.main.events.SeekEvent
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.state.AppState
import com.solroria.videoadvertising.vast.models.VastAd

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import com.solroria.main.di.factory4
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.rekotlin.StoreSubscriber

import timber.log.Timber

class PerAssetAnalyticsManager(private val convivaData: ConvivaData?, private val context: Context, private val analyticsDelegate: AnalyticsDelegate) : Disposable, StoreSubscriber<AppState>, DIAware {

    /**
     * Set by the most recent `SeekEvent` and read again at `SeekEnd`, so the reason for a seek
     * decides how that seek's end is reported.
     */
    private var seekingReason: SeekingReason = SeekingReason.USER_INITIATED
    override val di: DI by lazy{
        AdInsertionApplication(context).di
    }

    /**
     * Resolved by tag from the container built in `kodein`; it is called only in `init()`, and
     * only when Conviva is enabled and `convivaData` is non-null.
     */
    private val analyticsFactory : (ConvivaData, Context, AnalyticsStateListener, AnalyticsDelegate) -> AnalyticsApi by factory4<ConvivaData, Context, AnalyticsStateListener, AnalyticsDelegate, AnalyticsApi>(tag = "ANALYTICS_API")

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    private var analyticsApi: AnalyticsApi? = null
    private var enableConviva: Boolean = false

    /**
     * Filled by `newState` from `configState`; if it is still null when `init()` runs,
     * `enableConviva` becomes false and the no-op API is used.
     */
    private var resource: Resource? = null
    private var contentDuration: ReTime? = null

    //RxBindings
    private val seekableRange: BehaviorRelay<SeekableRange> = BehaviorRelay.create()
    private val currentAd: BehaviorRelay<Optional<VastAd>> = BehaviorRelay.create()
    private val currentAdCue: BehaviorRelay<Optional<ResolvedAdCue>> = BehaviorRelay.create()
    /**
     * Relays with defaults emit that value as soon as they are subscribed, so the enabled path at
     * once reports a frame rate of 0 and sends a duration of `ZERO_TIME` to
     * `updateSessionMetadata`.
     */
    private val avgFrameRate: BehaviorRelay<Float> = BehaviorRelay.createDefault(0f)
    private val duration: BehaviorRelay<ReTime> = BehaviorRelay.createDefault(ReTime.ZERO_TIME)
    private val cdn: BehaviorRelay<String> = BehaviorRelay.createDefault("")
    private val appIsInBackground: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

    /**
     * Subscribing at construction lets `newState` fill the relays and `resource` before `init()`
     * reads them.
     */
    init {
        ReStore.getStore().subscribe(this)
    }

    fun init(): PerAssetAnalyticsManager {
        enableConviva = resource?.enableConviva ?: false

        val resource = this.resource

        // Both conditions are needed; a missing `convivaData` falls through to the no-op API even
        // when the resource enables Conviva.
        if (enableConviva && convivaData != null) {
            analyticsApi = analyticsFactory(convivaData, context, StateListener(), analyticsDelegate)
            try {
                // Test mode uses the touchstone URL and test id; otherwise the prod URL and prod
                // id are used. A session is opened in both cases.
                if (shouldEnableTestMode(resource)) {
                    analyticsApi?.initSdkAndClient(convivaData.touchstoneUrl, convivaData.testId)
                    analyticsApi?.createSessionWithMetadata()
                } else {
                    analyticsApi?.initSdkAndClient(convivaData.prodUrl, convivaData.prodId)
                    analyticsApi?.createSessionWithMetadata()
                }
                Timber.i("Conviva Analytics are Enabled")
            } catch (e: Exception) {
                Timber.e(e, "Error instantiating Conviva")
                // Returning here leaves the factory-built API in place but adds no subscriptions,
                // so relay and bus changes are not forwarded to it.
                return this
            }
            // `newState` pushes the same values again on every store update;
            // `distinctUntilChanged` keeps each handler to real changes.
            compositeDisposable.add(seekableRange
                    .distinctUntilChanged()
                    .subscribe(this::onSeekableRangeChanged, this::handleError))
            compositeDisposable.add(currentAdCue
                    .distinctUntilChanged()
                    .subscribe(this::onCurrentAdCue, this::handleError))
            compositeDisposable.add(avgFrameRate
                    .distinctUntilChanged()
                    .subscribe(this::onAvgFrameRateDefined, this::handleError))
            compositeDisposable.add(duration
                    .distinctUntilChanged()
                    .subscribe(this::onDurationChanged, this::handleError))
            // A second subscription to `duration`, which only caches the latest value in
            // `contentDuration`.
            compositeDisposable.add(duration
                    .distinctUntilChanged()
                    .subscribe { duration -> contentDuration = duration })
            // Bus subscriptions are registered with `this` and filtered by event class, and they
            // are disposed with the rest of `compositeDisposable`.
            compositeDisposable.add(OutboundBus.getOutboundBus().on(SeekEvent::class.java, this)
                    .subscribe(this::onSeekEvent, this::handleError))
            compositeDisposable.add(OutboundBus.getOutboundBus().on(SeekEnd::class.java, this)
                    .subscribe(this::onSeekEnd, this::handleError))
            compositeDisposable.add(OutboundBus.getOutboundBus().on(CloseSessionEvent::class.java, this)
                    .subscribe(this::onClosedSessionEvent, this::handleError))
            compositeDisposable.add(OutboundBus.getOutboundBus().on(AdBreakCompleteEvent::class.java, this)
                    .subscribe(this::onAdCueCompleted, this::handleError))
            compositeDisposable.add(OutboundBus.getOutboundBus().on(PlayerErrorEvent::class.java, this)
                    .subscribe(this::onPlayerErrorEvent, this::handleError))
            compositeDisposable.add(cdn.distinctUntilChanged()
                    .subscribe (this::onCDNDefined, this::handleError))
            // skip the relay's initial default value
            compositeDisposable.add(appIsInBackground
                    .distinctUntilChanged()
                    .skip(1)
                    .subscribe(this::appEnteredBackgroundForeground, this::handleError))
        } else {
            Timber.i("Conviva Analytics are Disabled")
            analyticsApi = NoOpAnalyticsApi()
        }
        return this
    }

    private fun onPlayerErrorEvent(playerErrorEvent: PlayerErrorEvent) {
        analyticsApi?.reportError("Player Error has happened as fatal", true)
        analyticsApi?.closeSession()
    }

    fun startPlayback() {
        analyticsApi?.playbackStarted()
    }

    // RX HANDLERS

    private fun onSeekableRangeChanged(seekableRange: SeekableRange) {}

    /**
     * A present, non-null cue reports an ad start; a present optional holding null reports content
     * playback instead.
     */
    private fun onCurrentAdCue(optional: Optional<ResolvedAdCue>) {
        if (optional.isPresent) {
            if (optional.get() != null) {
                analyticsApi?.adStarted()
            } else {
                startPlayback()
            }
        }
    }

    private fun onAdCueCompleted(adBreakCompleteEvent: AdBreakCompleteEvent) {
            // `hasValue()` stays true once any cue has been accepted, so after the first ad cue
            // every `AdBreakCompleteEvent` reports `adEnded`.
            if (currentAdCue.hasValue()) {
                analyticsApi?.adEnded()
            }
    }

    private fun onAvgFrameRateDefined(avgFrameRate: Float) {
        // `toInt()` truncates, so 29.97 fps is reported as 29.
        analyticsApi?.updateRenderedFramerate(avgFrameRate.toInt())
    }

    private fun onDurationChanged(duration: ReTime) {
        analyticsApi?.updateSessionMetadata(duration.asSeconds())
    }

    private fun onClosedSessionEvent(closeSessionEvent: CloseSessionEvent) {
        analyticsApi?.closeSession()
    }

    private fun onSeekEvent(seekEvent: SeekEvent) {
        seekingReason = seekEvent.seekingReason
        // Only user-initiated seeks are reported as seek starts; the reason is still stored for
        // every seek.
        if (seekingReason == SeekingReason.USER_INITIATED) {
            analyticsApi?.playerSeekStart(seekEvent.secondsSeekedTo)
        }
    }

    private fun onSeekEnd(seekEnd: SeekEnd) {
        // When a seek was made for preroll insertion, its end restarts playback reporting.
        if (seekingReason == SeekingReason.PREROLL_INSERTION) {
            startPlayback()
        }
    }

    // END RX HANDLERS

    // ANALYTICS MANAGER UTIL METHODS

    private fun shouldEnableTestMode(resource: Resource?): Boolean {
        // Test mode needs all three: a non-null resource, the `touchstone` flag, and a non-empty
        // `convivaCid`.
        return resource != null && resource.touchstone && !TextUtils.isEmpty(resource.convivaCid)
    }

    private fun onCDNDefined(s: String) {
        analyticsApi?.setResource(s)
    }

    private fun appEnteredBackgroundForeground(background: Boolean) {
        // Because of the `skip(1)` subscription, this runs only on real background or foreground
        // transitions, not for the relay's initial state.
        if (background) {
            analyticsApi?.appBackgrounded()
        } else {
            analyticsApi?.appForegrounded()
        }
    }

    // END ANALYTICS MANAGER UTIL METHODS

    private fun handleError(error: Throwable) {
        Timber.e(error)
    }

    /**
     * Subscriptions stop first, so no handler can call the API after its session is closed.
     */
    override fun dispose() {
        ReStore.getStore().unsubscribe(this)
        compositeDisposable.dispose()
        analyticsApi?.closeSession()
    }

    override fun isDisposed(): Boolean {
        // Reflects only the Rx subscriptions; the store subscription made in `init` is not counted
        // here.
        return compositeDisposable.isDisposed
    }

    /**
     * A null sub-state is skipped, so its relays keep their last value and emit nothing.
     */
    override fun newState(state: AppState) {
        state.playerState?.let {
            seekableRange.accept(it.seekableRange)
            avgFrameRate.accept(it.framerate)
            duration.accept(it.duration)
        }

        // Only non-null ads and cues are pushed, each wrapped in `Optional.of`.
        state.adState?.let {
            it.currentAd?.let { vastAd ->
                currentAd.accept(Optional.of(vastAd)) }
            it.currentAdCue?. let {adCue ->
                currentAdCue.accept(Optional.of(adCue)) }
        }

        // `cdn` is pushed only when non-null, while the background flag is pushed on every
        // controller state.
        state.controllerState?.let { it ->
            it.cdn?.let { cdn.accept(it) }
            appIsInBackground.accept(it.appIsInBackground)
        }
        state.configState?.let {it.resource?.let { resource = it }}
    }

    /**
     * Every error reported by the API is posted to the outbound bus as a `ConvivaErrorEvent`.
     * Fatal errors are logged at error level and others at info level.
     */
    class StateListener : AnalyticsStateListener {
        override fun onError(errorMessage: String, isFatal: Boolean) {
            OutboundBus.post(ConvivaErrorEvent.create(errorMessage))
            if (isFatal) {
                Timber.e(errorMessage)
            } else {
                Timber.i(errorMessage)
            }
        }
    }

    companion object {
        const val ANALYTICS_ACTION_TIMEOUT: Int = 5
    }
}
