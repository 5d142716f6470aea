/*
 * Polls the data sources listed in the Leap configuration, each on its own timer, and sends the
 * results back through the redux store. DMA and affiliate responses are dispatched as actions. The
 * store's ad state comes back through newState into two relays. Once both relays hold a value,
 * their latest pair is turned into a station code and dispatched. Notification lists skip the
 * store and go straight to notificationsStream. Requests run as coroutines wrapped in Observables,
 * and dispose stops both the Rx subscriptions and those coroutines.
 */
package com.solroria.main.datasources

import com.jakewharton.rxrelay2.BehaviorRelay
import com.solroria.androidadinsertion.redux.state.AdState
import com.solroria.common.ApiResult
import com.solroria.common.api.ApiClient
import com.solroria.common.api.ApiMediaType
import com.solroria.common.models.leap.DataSource
import com.solroria.common.models.leap.Leap
import com.solroria.common.models.leap.Notification
import com.solroria.common.models.leap.NotificationList
import com.solroria.main.datasources.affiliates.Affiliate
import com.solroria.main.datasources.affiliates.AffiliateList
import com.solroria.main.datasources.dma.Dma
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.actions.AffiliatesDefinedAction
import com.solroria.main.redux.actions.DmaDefinedAction
import com.solroria.main.redux.actions.DmaStationCodeResolvedAction
import com.solroria.main.redux.state.AppState
import com.solroria.main.util.StationValueResolver
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.rekotlin.Store
import org.rekotlin.StoreSubscriber
import timber.log.Timber

class DataSourcesStream(private val leap: Leap, private val apiClient: ApiClient) : Disposable, StoreSubscriber<AdState?> {

    companion object {
        /**
         * In seconds; a notification fetch that takes longer than this is dropped for that tick.
         */
        private const val NOTIFICATION_FETCHING_TIMEOUT = 10L
        const val NOTIFICATIONS = "notifications"
        const val DMA = "dma"
        const val AFFILIATES = "affiliates"
    }

    private val compositeDisposable = CompositeDisposable()
    /**
     * Runs every HTTP request. The SupervisorJob keeps one failed request from cancelling the
     * others, and dispose cancels its children.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Hot subject: subscribers only see lists fetched after they subscribe.
     */
    val notificationsStream: PublishSubject<List<Notification>> = PublishSubject.create()

    private val appStore: Store<AppState> = ReStore.getStore()
    /**
     * Both relays are declared before the init block, so they already exist when the store
     * subscription there calls newState.
     */
    private val dma = BehaviorRelay.create<Dma>()
    private val affiliates = BehaviorRelay.create<List<Affiliate>>()

    /**
     * A data class, so distinctUntilChanged below skips a pair equal to the previous one.
     */
    internal data class DmaAffiliates(val dma: Dma?, val affiliates: List<Affiliate>?)

    init {
        // Subscribes before polling starts, so ad state changes caused by the first dispatched
        // responses reach newState.
        appStore.subscribe(this) { state -> state.select { it.adState } }
        setupPolling()
    }

    private fun setupPolling() {
        try {
            // A missing list means nothing is polled, but the combined station-code pipeline below
            // is still set up.
            val dataSources = leap.dataSources ?: listOf<DataSource>()
            dataSources.forEach {
                // Names are matched case-insensitively using Locale.ROOT. A null name skips the
                // entry and unknown names are ignored. A malformed updateInterval throws from
                // parseUpdateInterval, which stops the remaining entries and is logged below.
                when (it.name?.lowercase(Locale.ROOT) ?: return@forEach) {
                    DMA -> loadDma(it)
                    NOTIFICATIONS -> setupNotificationsStream(it)
                    AFFILIATES -> loadAffiliates(it)
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error setting up DataSources Polling")
        }

        // combineLatest emits only after both relays have a value, then again on every change to
        // either one.
        compositeDisposable.add(Observable.combineLatest(
            dma,
            affiliates,
            BiFunction<Dma, List<Affiliate>, DmaAffiliates> { dma, affiliates -> DmaAffiliates(dma, affiliates) })
            .distinctUntilChanged()
            .subscribe {
                try {
                    // A null dma produces no dispatch at all.
                    it.dma?.let { dma ->
                        val code = StationValueResolver.resolveCode(dma, it.affiliates)
                        Timber.i("Resolved code %s!!!", code)
                        ReStore.dispatchMain(DmaStationCodeResolvedAction(code))
                    }
                } catch (e: Exception) {
                    // A resolution failure still dispatches a code, the fixed fallback string, so
                    // the resolved-code action is sent either way.
                    ReStore.dispatchMain(DmaStationCodeResolvedAction("XXXX"))
                    Timber.e(e, "Error resolving station value")
                }
            })
    }

    private fun performDmaRequest(url: String?) : Observable<Dma> {
        return Observable.create<Dma> { emitter ->
            coroutineScope.launch {
                // The url is used as a format template filled with the pid converted to Int; a
                // null url gives an empty template.
                val u = String.format(url ?: "", leap.pid?.toInt())
                val result = apiClient.getApiObject(Dma::class, u, apiMediaType = ApiMediaType.JSON)
                if (result is ApiResult.Success) {
                    emitter.onNext(result.value)
                } else if (result is ApiResult.Failure) {
                    // tryOnError drops the error if the subscriber is already gone. The onComplete
                    // that follows does nothing once the emitter has terminated.
                    emitter.tryOnError(result.error)
                }
                emitter.onComplete()
            }
        }.subscribeOn(Schedulers.io())
    }

    private fun performAffiliateRequest(url: String?) : Observable<List<Affiliate>> {
        return Observable.create<List<Affiliate>> { emitter ->
            coroutineScope.launch {
                val u = String.format(url ?: "", leap.pid?.toInt())
                val result = apiClient.getApiObject(AffiliateList::class, u, apiMediaType = ApiMediaType.JSON)
                if (result is ApiResult.Success) {
                    emitter.onNext(result.value.affiliates)
                } else if (result is ApiResult.Failure) {
                    emitter.tryOnError(result.error)
                }
                emitter.onComplete()
            }
        }.subscribeOn(Schedulers.io())
    }

    private fun loadDma(dmastream: DataSource) {
        val updateInterval = parseUpdateInterval(dmastream.updateInterval)
        // The zero initial delay fires the first request at once. An error from a request passes
        // through flatMap, is logged, and ends this polling subscription.
        compositeDisposable.add(Observable.interval(0, updateInterval, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .flatMap { performDmaRequest(dmastream.url) }
            .subscribe (
                { dmaResponse -> ReStore.dispatchMain(DmaDefinedAction(dmaResponse)) },
                { throwable -> Timber.e(throwable, "DMA Stream setup failure") }))
    }

    private fun loadAffiliates(affiliateStream: DataSource) {
        val updateInterval = parseUpdateInterval(affiliateStream.updateInterval)
        compositeDisposable.add(Observable.interval(0, updateInterval, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .flatMap { performAffiliateRequest(affiliateStream.url) }
            .subscribe (
                { affiliatesResponse -> ReStore.dispatchMain(AffiliatesDefinedAction(affiliatesResponse?.filterNotNull())) },
                { throwable -> Timber.e(throwable, "Affiliate Stream setup failure") }))
    }

    private fun setupNotificationsStream(dataSource: DataSource) {
        val updateInterval = parseUpdateInterval(dataSource.updateInterval)

        compositeDisposable.add(
            Observable.interval(0, updateInterval, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .flatMap { fetchNotifications(dataSource) }
                .subscribe { notifications -> notificationsStream.onNext(notifications) }
        )

    }

    private fun fetchNotifications(dataSource: DataSource) =
        Observable.create<List<Notification>> { emitter ->
            coroutineScope.launch {

                // Here pid is passed as it is, not converted to Int as in the DMA and affiliate
                // URLs.
                val u = String.format(dataSource.url ?: "", leap.pid)
                val result = apiClient.getApiObject(NotificationList::class, u, apiMediaType = ApiMediaType.JSON)
                if (result is ApiResult.Success) {
                    emitter.onNext(result.value.notificationList)
                } else if (result is ApiResult.Failure) {
                    emitter.tryOnError(result.error)
                }
                emitter.onComplete()
            }
        }.subscribeOn(Schedulers.io())
            .timeout(NOTIFICATION_FETCHING_TIMEOUT, TimeUnit.SECONDS)
            .onErrorResumeNext { e: Throwable ->
                Timber.e(e, "Error fetching notifications")
                // Emitting nothing for a failed or timed-out fetch keeps the outer interval alive.
                Observable.empty()
            }

    // Parses an "HH:MM:SS" interval into milliseconds
    private fun parseUpdateInterval(updateInterval: String?) : Long {
        return if (updateInterval == null) {
            60L * 1000
        } else {
            // Relies on fixed positions: characters 0–1 are hours, 3–4 are minutes, and 6 onward
            // are seconds. For example, "01:30:15" gives 3600000 + 1800000 + 15000 = 5415000 ms. A
            // shorter or non-numeric string throws.
            val hours = updateInterval.substring(0, 2).toLong()
            val minutes = updateInterval.substring(3, 5).toLong()
            val seconds = updateInterval.substring(6).toLong()
            (hours * 3600000) + (minutes * 60000) + (seconds * 1000)
        }
    }

    override fun dispose() {
        appStore.unsubscribe(this)
        compositeDisposable.dispose()
        // Cancels requests in flight but leaves the scope's job active; isDisposed reports only
        // the Rx side.
        coroutineScope.coroutineContext.cancelChildren()
    }

    override fun isDisposed(): Boolean {
        return compositeDisposable.isDisposed
    }

    override fun newState(state: AdState?) {
        // Only non-null values are passed on, so a cleared dma or affiliate list in the state
        // never reaches the relays and the last value stays in effect.
        state?.dma?.let {
            dma.accept(it)
        }
        state?.affiliates?.let {
            affiliates.accept(it)
        }
    }

}
