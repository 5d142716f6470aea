/*
 * Drives a playlist video overlay: it turns a list of videos into player info, shows them in a
 * scrolling list, and plays the selected one either in a floating player view or on a connected
 * cast device. A scroll listener keeps the player pinned over the playing row while that row is
 * the first visible item, and shrinks it to picture-in-picture once another row takes its place.
 * Loading a playlist cancels any pending request, resets the list and position, and for a single
 * video fetches its associated playlist to fill in the rest. currentPosition and currentVideos are
 * shared by every load, skip and cast step, so populateCurrentVideos has to run before loadVideo
 * reads them.
 */
package com.cylara.views

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylara.analytics.VideoInitiate
import com.cylara.injection.AppModule
import com.cylara.model.structures.NBCVideoInfo
import com.cylara.model.structures.PlaylistResponse
import com.cylara.model.structures.Video
import com.cylara.rx.ReportErrorObserver
import com.cylara.utils.isSystemPip
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class PlaylistOverlayManager(
    private val playlistOverlay: PlaylistVideoOverlay,
    bottomAnchor: NBCBottomNavigationView,
    pipContainer: ViewGroup
) : VideoOverlayManager<NBCExoPlayerPipView>(playlistOverlay, bottomAnchor, pipContainer) {
    override var pipContent: NBCExoPlayerPipView? = null
    private val eventTracker = AppModule.eventTracker
    private val newsApiManager = AppModule.apiManager
    /**
     * Pending associated-playlist request; it is replaced on each single-video load and
     * unsubscribed on reload or destroy, so a late response cannot repopulate a newer list.
     */
    private var loadSubscription: Subscription? = null
    /**
     * Index into currentVideos of the playing item, also used as the adapter position when looking
     * up its row.
     */
    private var currentPosition = 0
    private var currentVideos = listOf<NBCVideoInfo>()

    init {
        eventBus.register(this)
        castManager.addListener(this)

        playlistOverlay.addScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Scroll callbacks are ignored while the overlay reports that it is scrolling.
                if (playlistOverlay.isScrolling) return

                pipContent?.let { pipView ->
                    val firstVisiblePosition =
                        (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                            ?: currentPosition

                    if (currentPosition == firstVisiblePosition) {
                        val itemView =
                            recyclerView.findViewHolderForAdapterPosition(currentPosition)?.itemView
                        itemView?.let {
                            // A player still in picture-in-picture is moved back onto its row once
                            // that row is first visible again.
                            if (pipView.isPip) {
                                pipView.enterOverlayMode(it)
                            }
                            // The player follows the row only when no transition is animating, so
                            // an in-progress animation is not overridden.
                            if (!pipView.isAnimating && pipView.isOverlayMode) {
                                with(pipView) {
                                    y = it.y
                                    x = recyclerView.x + it.x
                                }
                            }
                        }
                    } else if (pipView.isNotPip && !pipView.context.isSystemPip()) {
                        pipView.enterPipMode({ showPipInOverlayMode() })
                    }

                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    override val pipReturnAnchor: View?
        get() = playlistOverlay.getVideoItemView(currentPosition)

    /**
     * Cancels any earlier associated-playlist request, leaves fullscreen and repopulates the list
     * before starting playback.
     */
    fun loadPlaylistOverlay(header: String?, videos: List<Video>, position: Int) {
        loadSubscription?.unsubscribe()
        loadSubscription = null
        this.header = header
        exitFullscreen(PipView.Mode.OVERLAY)
        populateCurrentVideos(videos, position)

        // For example, one video at position 0 plays it and then fetches related videos, while
        // five videos play the given position directly.
        if (videos.size == 1) {
            loadVideoAndAssociatedVideos(position, videos[0])
        } else {
            loadVideo(position)
        }
    }

    private fun populateCurrentVideos(videos: List<Video>, position: Int) {
        currentPosition = position
        currentVideos = videos.mapIndexed { index, video ->
            val sectionName = with(AppModule.modelStore.appConfig.videoPreroll) {
                if (isLargeLayout) this?.siteSectionTablet else this?.siteSectionPhone
            }

            NBCVideoInfo(video, sectionName, index)
        }
        // Tapping the already-playing row is ignored while the player is not in PIP. The click is
        // tracked with a 1-based index, so row 0 is reported as "1".
        playlistOverlay.setItems(videos) { pos, anchorView ->
            if (pos == currentPosition && pipContent?.isPip == false) return@setItems
            loadVideo(pos)
            pipContent?.enterOverlayMode(anchorView)
            eventTracker.trackClickModalEvent(
                "modal",
                (pos + 1).toString()
            )
        }
    }

    private fun loadVideoAndAssociatedVideos(position: Int, video: Video) {
        // While casting, local playback is skipped; the cast starts once the associated list
        // arrives or fails, so the remote device gets the full queue when available.
        if (!castManager.isConnected) {
            loadVideo(position)
        }

        loadSubscription = newsApiManager.loadAssociatedPlaylist(video.associatedPlaylist)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ReportErrorObserver<PlaylistResponse?>(
                "MainActivity:loadPlaylist",
                {
                    // Drops null entries and the seed video itself, which is prepended again so it
                    // stays at index 0.
                    val associatedVideos = it?.videos?.filterNotNull()
                        ?.filter { v -> v.id != video.id }

                    if (associatedVideos != null) {
                        populateCurrentVideos(listOf(video) + associatedVideos, position)
                        if (castManager.isConnected) {
                            launchVideoOnCast()
                        }
                    }
                }
            ) {
                // On failure the single video is still sent to the cast device.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    if (castManager.isConnected) {
                        launchVideoOnCast()
                    }
                    e.printStackTrace()
                }
            })
    }

    private fun loadVideo(
        position: Int,
        videoInitiate: VideoInitiate = VideoInitiate.MANUAL,
        showOverlay: Boolean = true
    ) {
        currentPosition = position
        if (castManager.isConnected) {
            launchVideoOnCast()
        } else {
            loadVideoPlayer(videoInitiate)
        }
        if (showOverlay) {
            showPipInOverlayMode()
        }
    }

    override fun createNewContent(): NBCExoPlayerPipView {
        val newPipContent = NBCExoPlayerPipView(pipContainer.context)
        newPipContent.pipModeBottomAnchor = bottomAnchor
        newPipContent.pipContainer = pipContainer
        // Clearing pipContent on close makes the next load create a fresh player view.
        newPipContent.closeListener = (object : PipView.OnPipCloseListener {
            override fun onClose() {
                pipContent = null
            }
        })
        return newPipContent
    }

    private fun loadVideoPlayer(videoInitiate: VideoInitiate) {
        // currentPosition must be a valid index into currentVideos here.
        val videoInfo = currentVideos[currentPosition]

        (pipContent ?: createNewContent()).also {
            setUpPipContent(it)
            it.loadVideo(videoInfo, videoInitiate)
            // Registers autoplay, so the end of each video advances to the next one.
            it.onVideoEnded {
                nextVideo()
            }
        }
    }

    private fun nextVideo() {
        // Wraps around: with 3 videos, finishing position 2 plays position 0.
        loadVideo(
            if (currentPosition >= currentVideos.size - 1) 0 else currentPosition + 1,
            VideoInitiate.CONTINUOUS,
            shouldShowOverlay()
        )
    }

    private fun prevVideo() {
        // Previous does not wrap; at the first video it does nothing.
        if (currentPosition <= 0) return
        loadVideo(currentPosition - 1, VideoInitiate.CONTINUOUS, shouldShowOverlay())
    }

    private fun shouldShowOverlay(): Boolean {
        // The overlay is only re-shown when it is already visible and the player is not in PIP.
        return isOverlayVisible() && pipContent?.isNotPip == true
    }

    override fun setPipContentToOverlayMode() {
        val pipView = pipContent ?: return
        syncPlayerPositionWithVideoListPosition(pipView, currentPosition)
    }

    private fun syncPlayerPositionWithVideoListPosition(
        pipContent: VideoPipView,
        position: Int
    ) {
        // wait for the list to lay out before looking up the item view
        playlistOverlay.post {
            // A row is returned only when it leads the list; otherwise the list is scrolled to it,
            // and the scroll listener then attaches the player.
            val videoItemView = playlistOverlay.getViewAtPositionWithoutScroll(position)
            if (videoItemView != null) {
                pipContent.post {
                    pipContent.enterOverlayMode(videoItemView)
                }
            } else {
                playlistOverlay.scrollToPosition(position)
            }
        }
    }

    override fun launchVideoOnCast() {
        // Remote playback resumes from the local player's position, or 0 when there is no player;
        // the local player is closed after the handoff.
        val videoPosition = pipContent?.currentPosition ?: 0L
        castManager.launchVideoOnRemote(
            vidItems = currentVideos,
            playlistId = null,
            hostId = null,
            itemPosition = currentPosition,
            playbackStartPosMs = videoPosition
        )

        pipContent?.close()
    }


    @Suppress("DEPRECATION")
    override fun processPipIntent(intent: Intent?) {
        // Next and previous actions are handled here; every other action goes to the base class.
        when (intent?.action) {
            "next_video_action" -> nextVideo()
            "previous_video_action" -> prevVideo()
            else -> super.processPipIntent(intent)
        }
    }

    /**
     * The pending request is cancelled before the base teardown.
     */
    override fun onDestroy() {
        loadSubscription?.unsubscribe()
        loadSubscription = null

        super.onDestroy()
    }


    class PlaySingleVideoEvent(val videoId: String)
}
