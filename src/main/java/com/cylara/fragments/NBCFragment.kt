/*
 * Base fragment that ties RxJava subscriptions, EventBus registration and a connectivity receiver
 * to the fragment lifecycle. Subclasses hand subscriptions to untilPauseOrSaveInstance, which is
 * cleared on pause or save and replaced in onResume, or to untilDestroy, which lasts until
 * onDestroy. The receiver is registered in onCreate and unregistered in onDestroy. It ignores its
 * first broadcast, then calls the subclass's refreshContent each time a broadcast finds the
 * network connected. Lifecycle events are also published through a subject, and onViewCreated
 * wires the swipe refresher and the offline layout used by the error and refreshing helpers.
 */
package com.cylara.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.Analytics
import com.cylara.network.ConnectivityHelper
import com.cylara.network.EtagManager
import de.greenrobot.event.EventBus
import rx.Subscription
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

abstract class NBCFragment : Fragment() {
    /**
     * Emitted on lifecycleSubject, with a new instance for each event.
     */
    sealed class Lifecycle {
        class Start : Lifecycle()
        class Resume : Lifecycle()
        class Pause : Lifecycle()
        class Stop : Lifecycle()
        class Destroy : Lifecycle()
    }

    protected val eventTracker: AnalyticsEventTracker = AppModule.eventTracker
    protected val eventBus: EventBus = AppModule.eventBus
    protected val connectivityHelper: ConnectivityHelper = AppModule.connectivityHelper
    private val etagManager: EtagManager = AppModule.etagManager
    protected var isIntroAnimFinished = true
    /**
     * Starts unsubscribed, so a subscription added before the first onResume is logged with a
     * warning and, as RxJava's CompositeSubscription does when already unsubscribed, unsubscribed
     * at once.
     */
    private var unsubscribeOnPauseOrSaveInstance = CompositeSubscription().apply {
        unsubscribe()
    }
    private val unsubscribeOnDestroy = CompositeSubscription()
    /**
     * A PublishSubject gives subscribers only the events emitted after they subscribe; it is
     * completed in onDestroy.
     */
    private val lifecycleSubject = PublishSubject.create<Lifecycle>()
    private val lifecycleObservable = lifecycleSubject.asObservable()
    private val networkConnectivityReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The first broadcast after registration only sets the flag. Later broadcasts
                // refresh only when connected, so a disconnect broadcast does nothing.
                if (!receivedFirstAction) {
                    receivedFirstAction = true
                    return
                }
                if (connectivityHelper.isConnected(context)) {
                    refreshContent()
                }
            }
        }

    /**
     * Reset to false in onDestroy, so the next receiver registration again skips its first
     * broadcast.
     */
    protected var receivedFirstAction = false
    protected var refresher: SwipeRefreshLayout? = null
        private set
    protected var analytics: Analytics? = null
    private var errorTextView: AppCompatTextView? = null // to show different error messages
    private var offlineLayout: View? = null // a "can't connect" screen
    /**
     * Throws if the fragment is detached (null activity) or hosted by an activity that is not
     * MainActivity.
     */
    val newsActivity: MainActivity
        get() = (activity as MainActivity?)!!

    /**
     * Adds a subscription that is unsubscribed in onPause() or onSaveInstanceState().
     *
     * @param s the subscription to track
     */
    protected fun untilPauseOrSaveInstance(s: Subscription) {
        // The warning does not stop the add; the composite itself decides whether the subscription
        // lives.
        if (unsubscribeOnPauseOrSaveInstance.isUnsubscribed) NBCLog.w(
            "NBCFragment",
            "Warning: submitting a untilPOSI job while the composite is unsubscribed"
        )
        unsubscribeOnPauseOrSaveInstance.add(s)
    }

    /**
     * Adds a subscription that is unsubscribed in onDestroy().
     *
     * @param s the subscription to track
     */
    protected fun untilDestroy(s: Subscription) {
        if (unsubscribeOnDestroy.isUnsubscribed) NBCLog.w(
            "NBCFragment",
            "Warning: submitting a untilDestroy job while the composite is unsubscribed"
        )
        unsubscribeOnDestroy.add(s)
    }

    override fun onStart() {
        super.onStart()
        // Sticky registration delivers the last sticky events at once; it is paired with the
        // unregister in onStop.
        eventBus.registerSticky(this)
        lifecycleSubject.onNext(Lifecycle.Start())
    }

    override fun onResume() {
        super.onResume()
        // The composite unsubscribed in onPause cannot take new subscriptions, so a fresh one
        // replaces it after the Resume event.
        lifecycleSubject.onNext(Lifecycle.Resume())
        //unsubscribeOnPauseOrSaveInstance has automatically already been unsubscribed.
        unsubscribeOnPauseOrSaveInstance = CompositeSubscription()
    }

    override fun onPause() {
        super.onPause()
        lifecycleSubject.onNext(Lifecycle.Pause())
        unsubscribeOnPauseOrSaveInstance.unsubscribe()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving state also ends these subscriptions; if onPause already did so, this second
        // unsubscribe has no effect.
        unsubscribeOnPauseOrSaveInstance.unsubscribe()
    }

    override fun onStop() {
        eventBus.unregister(this)
        super.onStop()
        lifecycleSubject.onNext(Lifecycle.Stop())
    }

    override fun onDestroy() {
        // Pairs with the registration made against the activity in onCreate.
        activity?.unregisterReceiver(networkConnectivityReceiver)
        receivedFirstAction = false
        lifecycleSubject.onNext(Lifecycle.Destroy())
        // Completing after the Destroy event lets subscribers see Destroy before completion; later
        // onNext calls have no effect.
        lifecycleSubject.onCompleted()
        unsubscribeOnDestroy.unsubscribe()
        unsubscribeOnPauseOrSaveInstance.unsubscribe()
        super.onDestroy()
    }

    @Suppress("deprecation")
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // granular control over animations for sliding into a frag.
        if (nextAnim > 0) {
            // cleared until the animation ends; onIntroAnimFinished() is called then.
            isIntroAnimFinished = false
            val a = AnimationUtils.loadAnimation(activity, nextAnim)
            a?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    // wait until after the animation finishes before reporting that the intro anim is done.
                    isIntroAnimFinished = true
                    onIntroAnimFinished()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            return a
        } else {
            return null
        }
    }

    protected open fun onIntroAnimFinished() {
        // override to finish out any actions that are held up while the intro animation happens.
        // see onCreateAnimation()
    }

    /**
     * Animate the alpha on a view to fade in.
     */
    protected fun animateViewFadeIn(view: View?) {
        // Views are faded only after the intro animation has ended; otherwise their alpha is left
        // unchanged.
        if (isIntroAnimFinished) {
            if (view != null) {
                view.alpha = 0f
                // Posting defers the animation so it starts from the alpha of 0 just set.
                view.post { view.animate().alpha(1f) }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each view may be missing from a subclass layout; the refresher uses a safe cast, so a
        // view of another type yields null.
        offlineLayout = view.findViewById(R.id.offline_layout)
        errorTextView = offlineLayout?.findViewById(R.id.error_text_view)
        refresher = view.findViewById<View>(R.id.refresher) as? SwipeRefreshLayout
        if (refresher != null) {
            refresher?.setColorSchemeResources(R.color.swipe_refresh_spinner)
            // The spinner start offset is set to 0, while the end offset keeps its current value
            // (0 if the refresher is null).
            refresher?.setProgressViewOffset(
                false,
                0,
                refresher?.progressViewEndOffset ?: 0
            )
            // A swipe on the refresher triggers the subclass's refreshContent.
            refresher?.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { refreshContent() })
        }
    }

    /**
     * Resets the fragment to its initial position, e.g. scrolled back to the top.
     */
    abstract fun resetFrag()

    /**
     * refreshContent is a context-specific function, but still needed by the parents
     * for connectivity, etc
     */
    abstract fun refreshContent()

    init {
        // Sets an empty arguments bundle at construction, so arguments are non-null until
        // replaced.
        val args = Bundle()
        setArguments(args)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val networkFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        // The receiver is bound to the activity present at onCreate; a null activity skips the
        // registration.
        activity?.registerReceiver(networkConnectivityReceiver, networkFilter)
    }

    protected fun hideErrorLayout() {
        offlineLayout?.visibility = View.GONE
    }

    protected fun showNetworkErrorLayout() {
        val message = AppModule.context.resources
            .getString(R.string.network_failure_no_conn)
        showErrorLayout(message)
    }

    protected fun showWebViewErrorLayout() {
        val message = AppModule.context.resources
            .getString(R.string.webview_error)
        showErrorLayout(message)
    }

    private fun showErrorLayout(message: String) {
        offlineLayout?.visibility = View.VISIBLE
        // Without an error text view the layout is still shown, keeping its existing text.
        if (errorTextView == null) return
        errorTextView?.setText(message)
    }

    protected fun setNetworkStateLayout(show: Boolean) {
        // Only toggles visibility and leaves the error message unchanged.
        offlineLayout?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Shows the refresh spinner, or hides it after a one second delay.
     */
    protected fun setRefreshingState(isRefreshing: Boolean) {
        if (refresher != null) {
            if (isRefreshing) {
                refresher?.isRefreshing = true
            } else {
                // The hide runs 1000 ms later, and the refresher field is read again when it
                // fires.
                refresher?.postDelayed({ refresher?.isRefreshing = false }, 1000)
            }
        }
    }

    /**
     * Event class posted on the EventBus to show the navigation bar.
     */
    class ShowNavBar

    /**
     * Event class to hide the navigation bar; animate defaults to true.
     */
    class HideNavBar(val animate: Boolean = true)

    fun onEventMainThread(fake: NBCFragment) {
        // gives EventBus a subscriber method so that registering this fragment succeeds.
    }
}
