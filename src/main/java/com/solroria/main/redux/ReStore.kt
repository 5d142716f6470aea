/*
 * Holds the app-wide ReKotlin store of AppState, built from appReducer and five middleware, and
 * exposes it to Java as the ReStore class. disposeStore swaps in a fresh store, and dispatchMain
 * sends actions to it through the main dispatcher.
 */
package com.solroria.main.redux

import com.solroria.main.redux.middleware.adMiddleware
import com.solroria.main.redux.middleware.configMiddleware
import com.solroria.main.redux.middleware.controllerMiddleware
import com.solroria.main.redux.middleware.manifestMiddleware
import com.solroria.main.redux.middleware.playerMiddleware
import com.solroria.main.redux.reducers.appReducer
import com.solroria.main.redux.state.AppState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.rekotlin.Action
import org.rekotlin.Store

object ReStore {
    @JvmStatic
    val mainScope = CoroutineScope(Dispatchers.Main)
    /**
     * Null state makes the reducer build the initial AppState. Middleware see each action in list
     * order before the reducer runs.
     */
    @get:JvmName("currentStore") @set:JvmName("replaceStore")
    var store: Store<AppState> = Store(
        reducer = ::appReducer,
        state = null,
        middleware = listOf(adMiddleware, configMiddleware, controllerMiddleware, manifestMiddleware, playerMiddleware)
    )

    @JvmStatic
    fun getStore(): Store<AppState> = store

    /**
     * Replaces the store object outright, so subscribers registered on the previous store stay
     * attached to it.
     */
    @JvmStatic
    fun disposeStore() {
        store = Store(
            reducer = ::appReducer,
            state = null,
            middleware = listOf(adMiddleware, configMiddleware, controllerMiddleware, manifestMiddleware, playerMiddleware)
        )
    }

    // Hands the dispatch to the main scope; the launched job is not awaited.
    @JvmStatic
    fun dispatchMain(action: Action) {
        // runBlocking returns once launch has queued the job, because that job belongs to mainScope
        // and not to runBlocking's own scope.
        runBlocking {
            mainScope.launch {
                store.dispatch(action)
            }
        }
    }
}
