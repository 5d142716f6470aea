/*
 * Base for full-screen onboarding step views. It holds the page title and page name components and
 * reports them to the analytics tracker on every dispatchDraw. The first draw tracks the page and
 * later draws only update the current page, so subclasses must set pageTitle before the view first
 * draws.
 */
package com.cylara.views.onboarding

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.analytics.PageNameComponent
import com.cylara.analytics.PageTitle
import com.cylara.analytics.PageType
import com.cylara.injection.AppModule
import com.cylara.views.setGone
import java.lang.ref.WeakReference
import java.util.ArrayList

open class OnboardingStepBaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface StepViewListener {
    }

    private var listener: WeakReference<StepViewListener>? = null

    /**
     * Set by the first draw; setting it back to false makes the next draw track the page again.
     */
    private var pageTracked: Boolean = false
    var pageName: MutableList<PageNameComponent> = ArrayList()
    lateinit var pageTitle: PageTitle
        protected set
    val eventTracker: AnalyticsEventTracker = AppModule.eventTracker

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The distance is density times 10000, for example 30000 at density 3.
        cameraDistance = context.resources.displayMetrics.density * 10000
    }

    fun getListener(): WeakReference<StepViewListener>? {
        return listener
    }

    fun setListener(listener: WeakReference<StepViewListener>?) {
        this.listener = listener
    }

    fun getPageTracked(): Boolean {
        return pageTracked
    }

    fun setPageTracked(pageTracked: Boolean) {
        this.pageTracked = pageTracked
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        if (!pageTracked) {
            eventTracker.trackOnboardingPage(pageTitle, pageName)
            pageTracked = true
        } else {
            val type = PageType.ONBOARDING
            val title: String? = pageTitle.value
            val reporting = pageName.map { it.value }.toTypedArray()
            // A null title is sent as empty, and the components are sent as their string values in
            // list order.
            eventTracker.updateCurrentPage(type, title.orEmpty(), *reporting)
        }
    }

    fun startFadeAnimation(backView: View) {
        // Setting alpha to 0 before showing the view makes it fade in to 1 over 200 ms instead of
        // appearing at once.
        backView.alpha = 0F
        backView.setGone(false)

        val animator = ObjectAnimator.ofFloat(backView, "alpha", 1F)
        animator.duration = 200
        animator.start()
    }
}
