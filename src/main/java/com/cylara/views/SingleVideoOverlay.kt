/*
 * A video overlay view that inflates its layout into itself, shows a headline and summary, and
 * lends its toolbar to the hosting activity as the action bar. show and hide fade it in and out
 * and report modal open and close to analytics. visible and gone do the same fades without
 * tracking, and the inset methods add or clear status-bar padding on the toolbar.
 */
package com.cylara.views

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cylara.R
import com.cylara.activities.BaseActivity
import com.cylara.analytics.AnalyticsAction
import com.cylara.databinding.OverlayVideoSingleBinding
import com.cylara.injection.AppModule
import com.cylara.utils.applyStatusBarInsetMargin
import com.cylara.utils.applyStatusBarInsetPadding
import com.cylara.utils.setPaddingTop
import java.util.Locale

/**
 * The overlay behind a single (live) video: a toolbar, a header and summary, and a placeholder
 * that marks where the player sits in overlay mode.
 */
class SingleVideoOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), FullscreenToolbarOverlay {
    /**
     * With attachToParent true, the layout's views become children of this FrameLayout.
     */
    private val binding = OverlayVideoSingleBinding.inflate(LayoutInflater.from(context), this, true)
    private val eventTracker = AppModule.eventTracker
    private val castManager = AppModule.castManager
    override val toolbarContainer: ViewGroup = binding.videoToolbar.root
    val videoPlaceholder: View = binding.videoPlaceholder

    init {
        applyStatusBarInsetMargin(toolbarContainer)
        // Hidden until the overlay manager shows it (as the playlist overlay's stub starts), so the
        // first show attaches its toolbar.
        visibility = View.GONE
    }

    fun setContent(headline: String?, summary: String?) {
        binding.header.text = headline
        binding.summary.text = summary
    }

    override fun attachToolbarToActivity(activity: BaseActivity, header: String?) {
        binding.videoToolbar.apply {
            // Without cast support the cast button is removed from the layout.
            if (castManager.isCastSupported()) {
                castManager.associateWithButton(castButton)
            } else {
                castButton.visibility = View.GONE
            }
            // supportActionBar is set by this call, so the helper and the !! below depend on it
            // coming first.
            activity.setSupportActionBar(toolbar)
            activity.actionBarHelper.onCreate()
            activity.supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)
            // Locale.US keeps the upper-casing independent of the device language; a null header
            // leaves the title empty.
            title.text = header?.uppercase(Locale.US)
        }
    }

    override fun onNewConfiguration(newConfig: Configuration) {
    }

    override fun visibility(): Int = visibility

    override fun applyInset() {
        applyStatusBarInsetPadding(toolbarContainer)
    }

    /**
     * Resets only the top padding that applyInset adds.
     */
    override fun removeInset() {
        toolbarContainer.setPaddingTop(0)
    }

    override fun show() {
        visible()
        eventTracker.trackPageEventAction(AnalyticsAction.MODAL_OPEN)
    }

    override fun visible() {
        // Visibility is set before the fade so the fade-in is seen, since alpha may still be 0
        // from an earlier hide.
        visibility = View.VISIBLE
        animate().alpha(1.0f)
    }

    override fun hide() {
        // GONE and the close event wait for the fade to end normally; if the animation is
        // cancelled, neither happens.
        animate().alpha(0.0f).withEndAction {
            visibility = View.GONE
            eventTracker.trackPageEventAction(AnalyticsAction.MODAL_CLOSE)
        }
    }

    override fun gone() {
        // Same fade as hide, without the close event.
        animate().alpha(0.0f).withEndAction {
            visibility = View.GONE
        }
    }
}
