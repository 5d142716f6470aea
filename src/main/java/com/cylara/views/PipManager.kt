/*
 * Coordinates a set of picture-in-picture overlay managers, at most one per class, and tracks the
 * active one, which is the manager most recently created or reused. Activity lifecycle, back
 * presses and configuration changes are forwarded either to every manager or to the active one
 * only. Entering system PiP registers a private receiver for media-control actions that passes
 * each intent to the active manager. Leaving PiP restores, dismisses or fullscreens the overlay,
 * then unregisters the receiver. initializeViews should be called first so the action-bar height
 * and the top system-bar inset are known when PiP ends.
 */
package com.cylara.views

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.cylara.activities.BaseActivity
import com.cylara.injection.AppModule
import kotlin.reflect.KClass
import kotlin.reflect.full.starProjectedType

/**
 * Coordinator for all [PipOverlayManager] instances.
 *
 * Forwards lifecycle events (enter/exit system PiP, back press, configuration
 * change, …) to the overlay managers so that the overlays behave consistently.
 */
class PipManager {
    
    private val overlayManagers = mutableListOf<PipOverlayManager<*>>()
    private var activeOverlayManager: PipOverlayManager<*>? = null
    /**
     * Set on entering system PiP and cleared 500 ms after leaving it; while set, configuration
     * changes are not forwarded.
     */
    private var isSystemPipVisibleOrAnimating = false
    /**
     * Overlay visibility captured on PiP entry and re-applied on exit; it defaults to true when no
     * manager is active.
     */
    private var shouldShowOverlayWhenExitingPip = true
    private var actionBarHeight = 0
    /**
     * Top system-bar inset, refreshed by the insets listener and passed to managers when PiP ends.
     */
    private var topInset = 0
    private var isStarted = false
    
    fun initializeViews(
        pipContainer: View,
        actionBarHeight: Int
    ) {
        this.actionBarHeight = actionBarHeight
        // Returns the insets unchanged, so they still reach child views; the listener only records
        // the top inset.
        ViewCompat.setOnApplyWindowInsetsListener(pipContainer) { _, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            topInset = systemBarsInsets.top
            insets
        }
    }
    
    fun <T : PipOverlayManager<*>> initializeManager(
        clazz: KClass<T>,
        context: Context,
        createManager: () -> T
    ): T {
        // Managers are matched by their class, so each manager class has at most one instance in
        // the list.
        val existingManager = overlayManagers.find {
            it::class.starProjectedType == clazz.starProjectedType
        } as? T
        
        return if (existingManager == null) {
            createNewManager(createManager)
        } else {
            if (existingManager.isNewContext(context)) {
                // A manager that belongs to a different context is dropped and replaced; otherwise
                // the existing one has its content closed and becomes active again.
                overlayManagers.remove(existingManager)
                createNewManager(createManager)
            } else {
                existingManager.closeContent()
                activeOverlayManager = existingManager
                existingManager
            }
        }
    }
    
    private fun <T : PipOverlayManager<*>> createNewManager(
        createManager: () -> T
    ): T {
        val newManager = createManager()
        overlayManagers.add(newManager)
        activeOverlayManager = newManager
        return newManager
    }
    
    /**
     * Returns null when no manager is active.
     */
    fun hideOverlay(): Boolean? =
        activeOverlayManager?.hideOverlay()

    fun onOverlayShownEvent(activity: BaseActivity, event: PipOverlayManager.PipOverlayShownEvent) {
        activeOverlayManager?.onOverlayShownEvent(activity, event.header)
    }

    /**
     * Reports the back press as unhandled (false) when there is no active manager.
     */
    fun handleBackPress(): Boolean =
        activeOverlayManager?.doOnBackPress() ?: false
    
    fun onConfigurationChanged(newConfig: Configuration) {
        // Skipped during PiP and its exit animation.
        if (!isSystemPipVisibleOrAnimating) {
            overlayManagers.forEach { it.onConfigurationChanged(newConfig) }
        }
    }
    
    fun onStart() {
        isStarted = true
        // Notify all overlay managers that the activity has started
        overlayManagers.forEach { it.onStart() }
    }
    
    fun onResume(isInSystemPip: Boolean) {
        overlayManagers.forEach { it.onResume(isInSystemPip) }
    }
    
    fun onPause(isInSystemPip: Boolean) {
        overlayManagers.forEach { it.onPause(isInSystemPip) }
    }
    
    fun onStop(isFinishing: Boolean) {
        // Read on PiP exit: if the activity is not started at that point, the PiP window is
        // treated as dismissed rather than restored.
        isStarted = false
        // Notify all overlay managers that the activity has stopped
        overlayManagers.forEach { it.onStop(isFinishing) }
    }
    
    fun onDestroy() {
        overlayManagers.forEach { it.onDestroy() }
        // Managers stay in the list; only the active reference is cleared.
        activeOverlayManager = null
    }
    
    fun onUserLeaveHint(enterSystemPipMode: () -> Unit) {
        activeOverlayManager?.let { manager ->
            if (manager.isContentVisible()) {
                enterSystemPipMode()
            }
        }
    }
    
    fun onPictureInPictureModeChanged(
        activity: Activity,
        pipContainer: View,
        isLargeLayout: Boolean,
        isEnteringSystemPip: Boolean,
        newConfig: Configuration?
    ) {
        if (isEnteringSystemPip) {
            isSystemPipVisibleOrAnimating = true
            val intentFilter = IntentFilter("media_control")
            intentFilter.addAction("previous_video_action")
            intentFilter.addAction("next_video_action")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and above the platform overload takes the not-exported flag directly;
                // ContextCompat handles earlier releases.
                activity.registerReceiver(pipIntentReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                ContextCompat.registerReceiver(
                    activity,
                    pipIntentReceiver,
                    intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED
                )
            }
            // Remember initial state before enter PiP mode.
            shouldShowOverlayWhenExitingPip = activeOverlayManager?.isOverlayVisible() ?: true
            activeOverlayManager?.onEnterSystemPip()
        } else {
            if (!isStarted) {
                activeOverlayManager?.onSystemPipDismissed(
                    actionBarHeight,
                    topInset,
                    newConfig
                )
            } else if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE && !isLargeLayout) {
                // In landscape on a layout that is not large, the overlay goes fullscreen instead
                // of being restored.
                activeOverlayManager?.enterFullscreen()
            } else {
                activeOverlayManager?.onRestoreFromSystemPip(
                    actionBarHeight,
                    topInset,
                    newConfig
                )
            }

            activeOverlayManager?.setOverlayVisible(shouldShowOverlayWhenExitingPip)

            pipContainer.postDelayed({
                // Clear the flag once the exit animation has had time to finish
                isSystemPipVisibleOrAnimating = false
            }, 500)
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example on an exit with no matching entry; that failure is reported
            // as non-fatal instead of crashing.
            try {
                activity.unregisterReceiver(pipIntentReceiver)
            } catch (e: IllegalArgumentException) {
                AppModule.crashManager.reportNonfatal(e,"onPictureInPictureModeChanged:unregisterReceiver")
            }
        }
    }
    
    private val pipIntentReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            // Null intents are ignored; all others go to whichever manager is active when the
            // broadcast arrives.
            intent?.let {
                activeOverlayManager?.processPipIntent(intent)
            }
        }
    }
}
