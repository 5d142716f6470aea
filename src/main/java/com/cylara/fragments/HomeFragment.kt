/*
 * Builds the home front screen: refreshContent checks connectivity and, when offline, shows either
 * the offline layout or a toast, depending on whether the list already holds items. When online,
 * it shows the spinner, saves the list's layout state, requests the home page and handles the
 * result on the main thread. Results go to loadFront, which here also shows a last-updated label.
 * A "no new data" result is skipped when an adapter already exists, unless forceUpdate is set.
 * Each view getter reads the binding and returns null while the binding is null.
 */
package com.cylara.fragments

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cylara.model.structures.FrontResponse
import com.cylara.R
import com.cylara.databinding.CustomToolbarFrontsBinding
import com.cylara.databinding.FragmentHeaderBinding
import com.cylara.databinding.HomeFragmentBinding
import com.cylara.model.api.JsonFetcher
import com.cylara.model.store.ModelStore
import com.cylara.rx.ReportErrorObserver
import com.cylara.utils.quickSmoothScrollToPosition
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class HomeFragment : BaseFrontFragment<HomeFragmentBinding>(HomeFragmentBinding::inflate) {
    override val toolbarContainer: ViewGroup?
        get() = binding?.toolbarContainer?.root
    override val toolbarBinding: CustomToolbarFrontsBinding?
        get() = binding?.toolbarContainer
    override val lastUpdated: AppCompatTextView?
        get() = binding?.lastUpdated
    override val recyclerview: RecyclerView?
        get() = binding?.recyclerview
    override val offlineView: LinearLayout?
        get() = binding?.offlineLayout
    override val fragmentHeader: FragmentHeaderBinding?
        get() = binding?.fragmentHeader

    /**
     * Every section module gets no margin, whether or not it is the first.
     */
    override fun getSectionModuleMarginType(isFirst: Boolean): SectionModuleMarginType {
        return SectionModuleMarginType.NONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarContainer?.setBackgroundColor(
            ContextCompat.getColor(
                view.context,
                R.color.toolbar_bg
            )
        )
        // Posted on each view creation so the nav bar is shown whenever this screen appears.
        eventBus.post(ShowNavBar())
    }

    override fun onStart() {
        super.onStart()
        // Runs only when offline, after the receiver's first broadcast has been seen, and while no
        // adapter is set; an existing adapter keeps its list visible.
        if (!connectivityHelper.isConnected(activity)) {
            if (receivedFirstAction) {
                if (recyclerview?.adapter == null) {
                    setNetworkStateLayout(true)
                    setRefreshingState(false)
                }
            }
        }
    }

    override fun refreshContent() {
        super.refreshContent()

        // Offline cases: before the first broadcast the offline layout is shown; afterwards a list
        // with items (e.g. 12) stays visible and a toast is shown, while an empty list or no
        // adapter shows the offline layout. Every case stops the spinner and returns without a
        // request.
        if (!connectivityHelper.isConnected(activity)) {
            if (!receivedFirstAction) {
                setNetworkStateLayout(true)
            } else {
                if (recyclerview?.adapter != null) {
                    if (recyclerview!!.adapter!!.itemCount > 0) {
                        setNetworkStateLayout(false)
                        Toast.makeText(
                            context,
                            getString(R.string.network_failure_live_audio_no_conn),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        setNetworkStateLayout(true)
                    }
                } else {
                    setNetworkStateLayout(true)
                }
            }

            setRefreshingState(false)
            return
        }

        setNetworkStateLayout(false)
        setRefreshingState(true)

        // The layout manager state is captured only when the view exists and a layout manager is
        // set, before the request that reloads the list.
        if (view != null) {
            if (recyclerview?.layoutManager != null) {
                lastLayoutManagerState = recyclerview!!.layoutManager!!.onSaveInstanceState()
            }
        }

        val sub: Subscription = apiManager.loadHomePage()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ReportErrorObserver("HomeFragment:refreshContent") { data: ModelStore.ResponseData<FrontResponse>? ->
                    if (binding == null) return@ReportErrorObserver
                    // With no new data and no forced update, a first load still fills the list;
                    // otherwise only the label and spinner are updated, and forceUpdate stays as
                    // it was.
                    if (data?.error is JsonFetcher.NoNewDataException && !forceUpdate) {
                        if (recyclerview?.adapter == null) {
                            loadFront(data)
                        } else {
                            // there's data, it doesn't need any updating - still show the last updated.
                            showLastUpdated(getLastUpdateText(data?.lastUpdated))
                            setRefreshingState(false)
                        }
                    } else {
                        loadFront(data)
                        forceUpdate = false
                    }
                })
        // Unsubscribed in onPause or onSaveInstanceState, so a late result is not delivered to a
        // paused fragment.
        untilPauseOrSaveInstance(sub)
    }

    override fun loadFront(data: ModelStore.ResponseData<FrontResponse>?) {
        super.loadFront(data)
        // A null data passes a null lastUpdated to getLastUpdateText.
        showLastUpdated(getLastUpdateText(data?.lastUpdated))
    }

    override fun resetFrag() {
        // Scrolls to the top only when the fragment is at least STARTED; otherwise the call does
        // nothing.
        if (lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
            // jump to the top
            recyclerview?.quickSmoothScrollToPosition(0)
        }
    }
}
