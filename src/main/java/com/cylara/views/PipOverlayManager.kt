/*
 * Moves one content view between overlay, in-app pip, fullscreen and system pip states, keeping a
 * toolbar overlay and a container view in step with it. Subclasses supply intent handling, the
 * return anchor and the overlay-mode setup, while setUpPipContent wires the content's buttons to
 * enterFullscreen, exitFullscreen and showPipInOverlayMode. Each layout change first alters the
 * container's margin or background and then waits for doOnGlobalLayout before repositioning
 * content, since offsets depend on measured heights. The companion's inset and isFullScreen flags
 * are shared by every instance. onEnterSystemPip stores returnState, which onRestoreFromSystemPip
 * and onSystemPipDismissed later read, so entering must come before restoring.
 */
package com.cylara.views

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import androidx.core.content.ContextCompat.getColor
import com.cylara.R
import com.cylara.activities.BaseActivity
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.cylara.utils.applyStatusBarInsetMargin
import com.cylara.utils.doOnGlobalLayout
import com.cylara.views.NBCBottomNavigationView.OnHiddenChangeEvent
import com.cylara.views.PipView.Mode
import de.greenrobot.event.EventBus

/**
 * fixme: This class needs to be integrated properly with overlay manager.
 *
 */
abstract class PipOverlayManager<T : PipView>(
    private val overlay: FullscreenToolbarOverlay,
    protected val bottomAnchor: NBCBottomNavigationView,
    protected val pipContainer: ViewGroup
) {

    protected var header: String? = null

    /**
     * The view is added only when it has no parent, so calling again with an already attached view
     * does not add it twice; the pip toggle shrinks or leaves fullscreen, then hides the overlay
     * after layout while keeping the content.
     */
    protected fun setUpPipContent(pipContent: T) {
        if (pipContent.parent == null) {
            pipContainer.addView(pipContent)
        }
        pipContent.onPipToggleClicked {
            if (isFullScreen) {
                exitFullscreen(Mode.PIP)
            } else {
                pipContent.enterPipMode({
                    showPipInOverlayMode()
                })
            }
            // Passing closeContent = false makes the overlay go away without closing the content
            // that just became pip.
            pipContainer.doOnGlobalLayout {
                hideOverlay(closeContent = false)
            }
        }
        pipContent.onFullscreenClicked {
            if (isFullScreen) {
                exitFullscreen(Mode.OVERLAY)
            } else {
                enterFullscreen()
            }
        }
        this.pipContent = pipContent
    }

    abstract fun processPipIntent(intent: Intent?)

    /**
     * A differing hash code counts as a new context and clears the shared inset flag, so the next
     * constructed manager applies the status bar margin again.
     */
    fun isNewContext(context: Context): Boolean {
        return (context.hashCode() != pipContainer.context.hashCode()).run {
            if (this) {
                inset = false
            }
            return this
        }
    }

    open var pipContent: T? = null
    protected val isLargeLayout =
        AppModule.resources.getBoolean(R.bool.isLargeLayout)
    /**
     * Holds the mode the content had just before system pip, and NONE means restoring does
     * nothing.
     */
    private var returnState: Mode = Mode.NONE
    protected val eventBus: EventBus = AppModule.eventBus
    protected val systemPipActions = MainActivity.SystemPipActions

    // The status bar inset margin is applied only once across instances
    init {
        // inset lives in the companion, so only the first instance since the flag was last cleared
        // applies the margin.
        if (!inset) {
            applyStatusBarInsetMargin(pipContainer)
            inset = true
        }
    }

    fun isContentVisible(): Boolean {
        return pipContent != null
    }

    /**
     * Any visibility other than GONE counts, so an INVISIBLE overlay reads as visible.
     */
    fun isOverlayVisible(): Boolean = overlay.visibility() != View.GONE

    fun setOverlayVisible(isVisible: Boolean) {
        (if (isVisible) overlay::visible else overlay::gone).invoke()
    }

    fun onOverlayShownEvent(activity: BaseActivity, header: String?) {
        overlay.attachToolbarToActivity(activity, header)
    }

    fun onEventMainThread(event: OnHiddenChangeEvent) {
        // Re-anchors the content above the bottom navigation's targetY whenever its hidden state
        // changes.
        pipContent?.anchorPipBottom(bottomAnchor.targetY)
    }

    open fun onStart() {
        pipContent?.onStart()
    }

    open fun onStop(isFinishing: Boolean) {
        pipContent?.onStop(isFinishing)
    }

    open fun onResume(inSystemPip: Boolean) {
        pipContent?.onResume(inSystemPip)
    }

    open fun onPause(inSystemPip: Boolean) {
        pipContent?.onPause(inSystemPip)
    }

    open fun onDestroy() {
        pipContent?.onDestroy()
        // Clearing the reference makes isContentVisible false and turns later pipContent calls
        // into no-ops.
        pipContent = null
    }

    open fun closeContent() {
        pipContent?.close()
        pipContent = null
    }

    open fun showPipInOverlayMode() {
        // Showing, fading in and posting the shown event happen only when the overlay was hidden;
        // small layouts in landscape jump straight to fullscreen. setPipContentToOverlayMode runs
        // either way whenever content exists.
        pipContent?.let {
            if (!isOverlayVisible()) {
                overlay.show()
                //todo fade animation needs review/fix. observe carefully on phone/tablet.
                it.alpha = 0f
                it.animate().alpha(1f)
                eventBus.post(PipOverlayShownEvent(header))
                if (!isLargeLayout) {
                    if (AppModule.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        enterFullscreen()
                    }
                }
            }
            setPipContentToOverlayMode()
        }
    }

    class PipOverlayShownEvent(val header: String?)
    class PipOverlayHiddenEvent

    abstract fun setPipContentToOverlayMode()

    abstract val pipReturnAnchor: View?

    /**
     * @return true if the click event is consumed
     */
    fun hideOverlay(closeContent: Boolean = !(pipContent?.isPip == true)): Boolean {
        // With the default argument, content is closed unless it is in pip mode; false means the
        // overlay was already gone and nothing was consumed.
        return if (isOverlayVisible()) {
            overlay.hide()
            if (closeContent) {
                closeContent()
            }
            eventBus.post(PipOverlayHiddenEvent())
            true
        } else {
            false
        }
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        // Without content there is nothing to reposition, so even the overlay configuration update
        // is skipped.
        pipContent ?: return

        overlay.onNewConfiguration(newConfig)

        pipContent?.run {
            if (isPip) {
                // Pip content re-enters pip after layout so its position uses the new screen size.
                doOnGlobalLayout(wait = true) {
                    enterPipMode({
                        showPipInOverlayMode()
                    }, false, true)
                }
            } else {
                if (isLargeLayout) {
                    doOnGlobalLayout {
                        if (isOverlayMode) {
                            enterOverlayMode(pipReturnAnchor, false, true)
                        } else if (isFullscreen) {
                            // Centres vertically, so a 1000 px container with 600 px content gives
                            // an offset of 200.
                            enterFullScreenMode((pipContainer.height - height) / 2f)
                        }
                    }
                } else {
                    // On small layouts orientation alone decides: landscape forces fullscreen,
                    // portrait returns to overlay.
                    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        enterFullscreen()
                    } else {
                        exitFullscreen(Mode.OVERLAY)
                    }
                }
            }
        }
    }

    fun enterFullscreen() {
        val pipContent = pipContent

        // Does nothing without content or while content is pip; isFullScreen is set at once,
        // before the layout callback positions the content.
        if (pipContent != null && pipContent.isNotPip) {
            (pipContainer.layoutParams as MarginLayoutParams).topMargin = 0
            overlay.removeInset()

            pipContainer.setBackgroundColor(getColor(pipContainer.context, R.color.pip_container_full_scr_bg))
            pipContainer.requestLayout()

            pipContainer.doOnGlobalLayout(action = {
                pipContent.enterFullScreenMode((pipContainer.height - pipContent.height) / 2f)
            })
            isFullScreen = true
        }
    }

    /**
     * The flag is cleared first, then the top margin is reset to the action bar height before the
     * status bar inset helper runs again; modes other than OVERLAY and PIP only restyle the
     * container.
     */
    protected fun exitFullscreen(targetMode: Mode) {
        isFullScreen = false
        (pipContainer.layoutParams as MarginLayoutParams).topMargin = (
                pipContainer.context.resources.getDimension(R.dimen.actionBarHeight)
                ).toInt()
        applyStatusBarInsetMargin(pipContainer)
        pipContainer.setBackgroundColor(getColor(pipContainer.context, R.color.pip_container_bg))
        pipContainer.requestLayout()

        pipContainer.doOnGlobalLayout(action = {
            when (targetMode) {
                Mode.OVERLAY -> {
                    pipContent?.enterOverlayMode(pipReturnAnchor, false)
                }
                Mode.PIP -> {
                    pipContent?.enterPipMode({
                        showPipInOverlayMode()
                    })
                }
                else -> {
                    // do nothing.
                }
            }
        })
    }

    fun onEnterSystemPip() {
        // Missing content records NONE; OVERLAY is switched to FULLSCREEN and scaled only on large
        // layouts, and every case clears the top margin and hides the overlay.
        this.returnState = pipContent?.mode ?: Mode.NONE
        when (this.returnState) {
            Mode.PIP -> {
                isFullScreen = true
                pipContent?.scaleUp()
            }
            Mode.OVERLAY -> {
                pipContent?.mode = Mode.FULLSCREEN
                if (isLargeLayout) {
                    isFullScreen = true
                    pipContent?.scaleUp()
                }
            }
            else -> {
                //do nothing
            }
        }
        (pipContainer.layoutParams as MarginLayoutParams).topMargin = 0
        overlay.gone()
    }

    fun onSystemPipDismissed(actionBarHeight: Int, topInset: Int, config: Configuration?) {
        // Closing first nulls pipContent, so the restore below still resets flags, margins and
        // background but its content calls do nothing.
        closeContent()
        onRestoreFromSystemPip(actionBarHeight, topInset, config)
    }

    fun onRestoreFromSystemPip(actionBarHeight: Int, topInset: Int, config: Configuration?) {
        when (returnState) {
            Mode.PIP -> {
                isFullScreen = false
                pipContent?.scaleDown(actionBarHeight + topInset)
                (pipContainer.layoutParams as MarginLayoutParams).topMargin = actionBarHeight + topInset
            }
            Mode.OVERLAY -> {
                pipContent?.mode = Mode.OVERLAY
                isFullScreen = false
                pipContainer.setBackgroundColor(getColor(pipContainer.context, R.color.pip_container_bg))
                pipContainer.doOnGlobalLayout {
                    pipContent?.enterOverlayMode(pipReturnAnchor, false, true)
                    setPipContentToOverlayMode()
                }
                (pipContainer.layoutParams as MarginLayoutParams).topMargin = actionBarHeight + topInset
            }
            Mode.FULLSCREEN -> {
                // The margin is set inside the callback after exitFullscreen so it replaces the
                // margin exitFullscreen just applied; the overlay inset is reapplied after 500 ms.
                pipContainer.doOnGlobalLayout {
                    exitFullscreen(Mode.OVERLAY)
                    (pipContainer.layoutParams as MarginLayoutParams).topMargin = actionBarHeight + topInset
                }
                overlay.postDelayed({
                    overlay.applyInset()
                }, 500)
                setPipContentToOverlayMode()
                if (config != null) {
                    onConfigurationChanged(config)
                }
            }
            Mode.NONE -> {
                // do nothing
            }
        }
    }

    fun doOnBackPress(): Boolean {
        // A large-layout fullscreen back press drops to overlay and is consumed; otherwise
        // hideOverlay decides.
        return if (isFullScreen && isLargeLayout) {
            exitFullscreen(Mode.OVERLAY)
            true
        } else {
            hideOverlay()
        }
    }

    companion object {
        private var inset = false
        /**
         * Shared by all instances and writable only inside this class, so any code can read
         * whether a manager last entered fullscreen.
         */
        var isFullScreen = false
            private set
    }
}
