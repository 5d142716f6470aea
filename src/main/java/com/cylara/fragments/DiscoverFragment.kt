/*
 * Shows the Discover page as a grid, reloading its data on every resume. refreshContent checks
 * connectivity, saves the grid's scroll state and subscribes to loadDiscoverPage on the main
 * thread. It hands the result to loadSections, which records tracking, builds a fresh adapter
 * through setAdapter and posts a restore of the saved scroll state. The binding is valid only
 * between onCreateView and onDestroyView, while the saved layout state outlives it across view
 * recreation. Card tap events from the event bus route to newsActivity.
 */
package com.cylara.fragments

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylara.R
import com.cylara.adapters.DiscoverAdapter
import com.cylara.databinding.FragmentDiscoverBinding
import com.cylara.injection.AppModule
import com.cylara.model.api.JsonFetcher
import com.cylara.model.modules.DiscoverModule
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.DiscoverResponse
import com.cylara.rx.ReportErrorObserver
import com.cylara.utils.applyStatusBarInsetPadding
import com.cylara.utils.quickOffsetSmoothScrollToPosition

import rx.android.schedulers.AndroidSchedulers

/**
 * Shows the Discover page as a grid of discover modules
 */
class DiscoverFragment: NBCFragment() {

    private var _binding: FragmentDiscoverBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView has cleared _binding.
     */
    private val binding get() = _binding!!

    private val HEADER_TEXT by lazy { this.getString(R.string.discover_page_title) }

    /**
     * Kept across refreshes and view destruction so a newly built grid can return to the previous
     * scroll position.
     */
    private var lastLayoutManagerState: Parcelable? = null
    /**
     * Held so the same instance can be removed before a replacement is added and again in
     * onDestroyView.
     */
    private var listLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private val apiManager = AppModule.apiManager

    // Lifecycle
    /*** Main **********************************************************************************************************/

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Requires a non-null container; a null one throws here.
        _binding = FragmentDiscoverBinding.inflate(inflater, container!!, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.headerLayout.itemviewText.apply {
            text = HEADER_TEXT
            setTextColor(ContextCompat.getColor(AppModule.context, R.color.fragment_header))
            applyStatusBarInsetPadding(this)
        }

        eventBus.post(ShowNavBar())
    }

    override fun onResume() {
        super.onResume()
        eventTracker.trackPageAnalytics(analytics)
        refreshContent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Saved before _binding is cleared so a recreated view can restore the scroll position.
        binding.recyclerview.layoutManager?.also { saveLastLayouManagerState(it) }
        binding.recyclerview.viewTreeObserver.removeOnGlobalLayoutListener(listLayoutListener)
        _binding = null
    }

    // Updating Content
    /*** Content Update ************************************************************************************************/

    override fun refreshContent() {
        // When offline, only the network state layout is shown and no request is made.
        if (!connectivityHelper.isConnected(requireActivity())){
            setNetworkStateLayout(true)
            return
        }

        setRefreshingState(true)
        setNetworkStateLayout(false)
        // Guarded by view because binding throws when no view exists.
        view?.also { binding.recyclerview.layoutManager?.also { saveLastLayouManagerState(it) } }

        val sub = apiManager.loadDiscoverPage()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ReportErrorObserver("DiscoverFragment:refreshContent") {
                // With no new data, an existing adapter is kept and only the refreshing state
                // ends; if no adapter exists yet, as after view recreation, the carried response
                // is still rendered.
                if (it?.error is JsonFetcher.NoNewDataException) {
                    when (binding.recyclerview.adapter) {
                        null -> loadSections(it)
                        else -> setRefreshingState(false)
                    }
                } else {
                    loadSections(it)
                }
            })
        untilPauseOrSaveInstance(sub)
    }

    private fun loadSections(responseData: ModelStore.ResponseData<DiscoverResponse>?) {
        // A null responseData or response does nothing, so the refreshing state stays on.
        responseData?.response?.let {
            val response = it
            // On first load onResume passed a null analytics value, so the page is tracked here
            // once with the response's tracking; later resumes reuse the stored value.
            if (analytics == null) {
                eventTracker.trackPageAnalytics(response.tracking)
            }
            analytics = response.tracking
            // Null data also leaves the refreshing state on; null modules are dropped before the
            // adapter is built.
            response.data?.let { dataList ->
                setAdapter(dataList.filterNotNull())
                view?.also { lastLayoutManagerState?.let {
                        // Posted so the restore runs after the new manager and adapter are
                        // attached; the _binding check skips it if the view was destroyed
                        // meanwhile.
                        binding.recyclerview.post {
                            if (_binding != null) {
                                binding.recyclerview.layoutManager?.onRestoreInstanceState(lastLayoutManagerState)
                            }
                        }
                    }
                }
                setRefreshingState(false)
            }
        }
    }

    private fun setAdapter(dataList: List<DiscoverModule>) {
        val manager = GridLayoutManager(context, resources.getInteger(R.integer.discover_grid_span_count))
        binding.recyclerview.layoutManager = manager
        // Starting at -1 makes the first layout callback apply the configured span count.
        var lastSpanCount = -1
        // Removing the previous listener first stops listeners from piling up on each refresh and
        // holding older managers.
        binding.recyclerview.viewTreeObserver.removeOnGlobalLayoutListener(listLayoutListener)
        // Update the span count whenever the configured value changes on layout
        listLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            // Reading resources from a detached fragment throws, hence the isAdded check.
            if (isAdded) {
                val spanCount = resources.getInteger(R.integer.discover_grid_span_count)
                if(spanCount != lastSpanCount) {
                    manager.spanCount = spanCount
                }
                lastSpanCount = spanCount
            }
        }
        binding.recyclerview.viewTreeObserver.addOnGlobalLayoutListener(listLayoutListener)
        binding.recyclerview.adapter = DiscoverAdapter(dataList)
        animateViewFadeIn(binding.recyclerview)
    }

    override fun resetFrag() {
        // An offset of 0 means the grid is already at the top, so no scroll is started.
        if (binding.recyclerview.computeVerticalScrollOffset() != 0) {
            binding.recyclerview.quickOffsetSmoothScrollToPosition(0)
        }
    }

    /*** Data **********************************************************************************************************/

    private fun saveLastLayouManagerState(manager: RecyclerView.LayoutManager) {
        lastLayoutManagerState = manager.onSaveInstanceState()
    }

    /*** Events ********************************************************************************************************/

    class DicoverCardItemEvent(val id: String)
    class DicoverCardHeadLineItemEvent(val module: DiscoverModule)

    fun onEventMainThread(event: DicoverCardItemEvent) {
        newsActivity.routeFront(event.id)
    }
    fun onEventMainThread(event: DicoverCardHeadLineItemEvent) {
        // Passes the module id, its first item or null when items is null or empty, and its
        // header.
        newsActivity.routeFront(event.module.id, event.module.items?.getOrNull(0), event.module.header)
    }
}
