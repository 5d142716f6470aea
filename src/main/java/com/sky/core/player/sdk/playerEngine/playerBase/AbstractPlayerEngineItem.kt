/*
 * Base for player engine items that holds shared state: DI-injected coroutine scopes, the playhead
 * trigger controller, a history of player states and the list of event listeners. Subclasses
 * record states through setLastKnownPlayState and read the newest one through lastKnownPlayState.
 * Fullscreen changes go out to every registered listener through forEachListener. The fullscreen
 * handler is only built when register or unregister is first called.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import android.view.View
import com.sky.core.player.sdk.common.PlayerState
import com.sky.core.player.sdk.playerEngine.view.FullScreenHandler
import com.sky.core.player.sdk.playerEngine.view.createFullScreenHandler
import com.sky.core.player.sdk.sessionController.StateHistory
import com.sky.core.player.sdk.trigger.PlayheadTriggerController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import org.kodein.di.DI
import org.kodein.di.instance

/**
 * Common baseclass for PlayerEngineItems
 */
internal abstract class AbstractPlayerEngineItem(kodein: DI) : PlayerEngineItemInternal {

    /**
     * Scope for async work that doesn't need to be on main
     */
    protected val asyncCoroutineScope : CoroutineScope by kodein.instance<CoroutineScope>(tag = "ASYNC_COROUTINE_SCOPE")

    /**
     * Subclasses provide the storage. A null value means no playhead is known, and
     * lastKnownPlayheadMutex is the lock declared for it.
     */
    protected abstract var lastKnownPlayhead : Long?

    /**
     * Scope for work on the main thread
     */
    protected val mainThreadCoroutineScope : CoroutineScope by kodein.instance<CoroutineScope>(tag = "MAIN_THREAD_COROUTINE_SCOPE")

    /**
     * [PlayheadTriggerController] instance
     */
    protected val playheadTriggerController : PlayheadTriggerController by kodein.instance()

    /**
     * [View] of this player's view
     */
    abstract val playerView : View

    /**
     * Enables handling of fullscreen events
     */
    private val fullScreenHandler : FullScreenHandler by lazy { createFullScreenHandler(kodein, this) }

    /**
     * [Mutex] for the [PlayerEngineItemImpl.lastKnownPlayhead]
     */
    protected val lastKnownPlayheadMutex: Mutex = Mutex()

    /**
     * Keeps track of the [PlayerState] history
     */
    protected val stateHistory : StateHistory = StateHistory()

    /**
     * The registered [PlayerEngineItemListener]s
     */
    protected val eventConsumer : MutableList<PlayerEngineItemListener> = mutableListOf()

    /**
     * Registers the player to listen to fullscreen events
     */
    protected fun registerToFullScreenEvent() {
        // The first call here builds the handler lazily through createFullScreenHandler, passing
        // this item to it.
        fullScreenHandler.register()
    }

    /**
     * Unregisters the player events listener
     */
    protected fun unregisterToFullScreenEvent() {
        // If this runs before any register call, the lazy delegate still creates the handler, only
        // to unregister it.
        fullScreenHandler.unregister()
    }

    /**
     * Handles a fullscreen changed event
     */
    internal fun onFullScreenChanged(fullScreen: Boolean) {
        // Each listener in eventConsumer receives the new fullscreen flag through
        // FullScreenChangeAction, in list order.
        forEachListener { it.onFullScreenChange(fullScreen) }
    }

    /**
     * Records the last known player state in [stateHistory]
     */
    protected fun setLastKnownPlayState(state: PlayerState) {
        // Appends rather than replaces, so lastKnownPlayState returns this state until the next
        // call. Before any call it is null.
        stateHistory.add(state)
    }

    /**
     * [stateHistory] extension property to get the last known state
     */
    val lastKnownPlayState : PlayerState? get() = stateHistory.lastOrNull()

    /**
     * Iterates the collection of [eventConsumer]'s and calls the action with that listener
     */
    fun forEachListener(action : (PlayerEngineItemListener) -> Unit) {
        // A copy is iterated, so an action may add or remove listeners (a session ending on an
        // error removes itself) without the iterator of mutableListOf failing.
        eventConsumer.toList().forEach(action)
    }
}
