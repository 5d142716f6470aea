/*
 * Shows the watch page's playlists, one pager page each. On every resume it tracks analytics and
 * reloads the page when online; offline it only shows the network-state layout. Results are
 * observed on the main thread, and loadPlaylists replaces the pager adapter with a new
 * PlaylistsAdapter. That adapter builds each page in code, as a header text above a vertical list
 * of the playlist's videos.
 */
package com.cylara.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.cylara.R
import com.cylara.adapters.component.VideosAdapter
import com.cylara.databinding.FragmentWatchBinding
import com.cylara.injection.AppModule
import com.cylara.model.api.JsonFetcher
import com.cylara.model.modules.VideosModule
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.WatchResponse
import com.cylara.rx.ReportErrorObserver
import com.cylara.utils.applyStatusBarInsetPadding
import rx.android.schedulers.AndroidSchedulers

/**
 * The watch tab: the playlists of the watch page (video modules), one pager page each, with the
 * playlist's name over its videos. A tapped video plays its playlist from that video
 * (VideosAdapter posts the playlist route).
 */
class WatchFragment : NBCFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so every view access goes through a
     * null-safe call and does nothing once the view is gone.
     */
    private var binding: FragmentWatchBinding? = null
    private val apiManager = AppModule.apiManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentWatchBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.header?.itemviewText?.apply {
            text = getString(R.string.bottom_nav_watch_accessibility_label)
            setTextColor(ContextCompat.getColor(AppModule.context, R.color.fragment_header))
            applyStatusBarInsetPadding(this)
        }
        // Tells listeners on the event bus to show the bottom navigation bar whenever this tab's
        // view is created.
        eventBus.post(ShowNavBar())
    }

    override fun onResume() {
        super.onResume()
        // Tracks with the analytics kept from the last loaded response. On the very first resume
        // nothing is kept yet, and loadPlaylists tracks the response's own tracking instead.
        eventTracker.trackPageAnalytics(analytics)
        refreshContent()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun resetFrag() {
        // Resetting the tab returns the pager to the first playlist.
        binding?.playlistsPager?.currentItem = 0
    }

    override fun refreshContent() {
        // When offline, the network-state layout is shown and no request is made, so the pages
        // from the last load stay in place.
        if (!connectivityHelper.isConnected(requireActivity())) {
            setNetworkStateLayout(true)
            return
        }
        setNetworkStateLayout(false)
        setRefreshingState(true)
        // The response is observed on the main thread because the callback touches the binding and
        // the pager.
        val sub = apiManager.loadWatchPage()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ReportErrorObserver("WatchFragment:refreshContent") {
                // Nothing new keeps the playlists shown; a first load builds them from the cache.
                if (it?.error !is JsonFetcher.NoNewDataException || binding?.playlistsPager?.adapter == null) {
                    loadPlaylists(it)
                }
                setRefreshingState(false)
            })
        untilPauseOrSaveInstance(sub)
    }

    private fun loadPlaylists(responseData: ModelStore.ResponseData<WatchResponse>?) {
        // A null result or a result without a response leaves the current pages untouched.
        val response = responseData?.response ?: return
        // Page analytics fire here only while none have been kept, which is the first successful
        // load. After that, each load just updates analytics for the next onResume.
        if (analytics == null) eventTracker.trackPageAnalytics(response.tracking)
        analytics = response.tracking
        // Playlists without videos get no page. For example, three modules with one having an
        // empty video list give two pages. Null data leaves the pager as it is.
        val playlists = response.data?.filter { !it.videos.isNullOrEmpty() } ?: return
        binding?.playlistsPager?.adapter = PlaylistsAdapter(playlists)
    }

    /** One page per playlist: its header over the list of its videos. */
    private class PlaylistsAdapter(private val playlists: List<VideosModule>) : PagerAdapter() {
        override fun getCount() = playlists.size

        /**
         * instantiateItem returns the page view itself as the key, so a view matches its key only
         * by being that same object.
         */
        override fun isViewFromObject(view: View, obj: Any) = view == obj

        override fun getPageTitle(position: Int): CharSequence? = playlists[position].header

        /**
         * Each page is a vertical LinearLayout: the header text with top and side gutter padding,
         * then a RecyclerView. The RecyclerView has height 0 and weight 1, so it fills the rest of
         * the page.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val playlist = playlists[position]
            val context = container.context
            val page = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            page.addView(TextView(context).apply {
                text = playlist.header
                setTextColor(ContextCompat.getColor(context, R.color.primary_text))
                val gutter = resources.getDimensionPixelSize(R.dimen.gutter)
                setPadding(gutter, gutter, gutter, 0)
            })
            page.addView(RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context)
                // Missing videos or a missing header become an empty list or an empty string.
                // VideosAdapter receives the header as the playlist's name.
                adapter = VideosAdapter(playlist.videos.orEmpty(), playlist.header.orEmpty())
                addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
                    // The video tiles are bound shrunk and dimmed for the home carousel; a list shows them whole.
                    override fun onChildViewAttachedToWindow(view: View) {
                        view.scaleX = 1f
                        view.scaleY = 1f
                        view.alpha = 1f
                    }

                    // Detaching needs no reset; the next attach sets the full size and opacity
                    // again.
                    override fun onChildViewDetachedFromWindow(view: View) {}
                })
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            container.addView(page)
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // The key is the page view made by instantiateItem, so removing it takes the whole
            // page out of the pager.
            container.removeView(obj as View)
        }
    }
}
