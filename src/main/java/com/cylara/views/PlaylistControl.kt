/*
 * Coordinates one floating video player with a scrolling playlist modal, the bottom navigation and
 * a cast session. A playlist enters through loadPlaylistModal, which builds currentVideos and
 * binds the modal rows. loadVideo then either hands the whole list to cast or plays the item
 * locally. showVideosModal syncs the player onto the row at currentPosition. Scroll events,
 * orientation changes, fullscreen toggles and system picture-in-picture move the same player
 * between its MODAL, PIP and FULLSCREEN modes. setUpPIP must run before the system
 * picture-in-picture opens so that returnFromPIP can restore the saved mode, and onDestroy
 * releases the event bus, cast listener and pending load.
 */
package com.cylara.views

import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.cast.MediaStatus
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.analytics.VideoInitiate
import com.cylara.chromecast.CastManager
import com.cylara.injection.AppModule
import com.cylara.model.structures.Config
import com.cylara.model.structures.NBCVideoInfo
import com.cylara.model.structures.PlaylistResponse
import com.cylara.model.structures.Video
import com.cylara.rx.ReportErrorObserver
import com.cylara.utils.applyStatusBarInsetMargin
import com.cylara.utils.doOnGlobalLayout
import com.cylara.views.PipPlayerView.Mode
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * The player view lives inside playerContainer, and bottomNav serves as the anchor the PIP player
 * docks above; videosModal supplies the row views the player overlays in modal mode.
 */
class PlaylistControl(
        internal val videosModal: VideosModalFullscreen,
        private val bottomNav: NBCBottomNavigationView,
        internal val playerContainer: ViewGroup,
) : CastManager.Listener {

    private val eventBus = AppModule.eventBus
    private val castManager = AppModule.castManager
    private val eventTracker = AppModule.eventTracker
    private val newsApiManager = AppModule.apiManager

    private var header: String? = null
    /**
     * This is a var because loadVideoPlayer builds a replacement view when the current one has no
     * parent; listeners are set again on every load so the new view gets them.
     */
    internal var videoPlayer: PipPlayerView = PipPlayerView(playerContainer.context)
    /**
     * Index into currentVideos and the modal's adapter positions; loadVideoPlayer reads
     * currentVideos at this index without a bounds check, so callers keep it inside the list.
     */
    internal var currentPosition = 0

    /**
     * Rebuilt by populateCurrentVideos with the same order as the list given to the modal, so list
     * indices and row positions match.
     */
    private var currentVideos: List<NBCVideoInfo> = listOf()
    /**
     * Kept so that a new playlist load or onDestroy can cancel an associated-playlist request
     * still in flight.
     */
    private var loadSubscription: Subscription? = null
    /**
     * Read once; large layouts keep the modal on rotation, while other layouts switch to
     * fullscreen in landscape.
     */
    private val isLargeLayout = videoPlayer.resources.getBoolean(R.bool.isLargeLayout)

    private val systemPipActions = MainActivity.SystemPipActions

    // Player mode to restore when coming back from system picture-in-picture
    private var returnState: PipPlayerView.Mode = PipPlayerView.Mode.NONE

    companion object {
        /**
         * Lives in the companion object, so the flag is shared by every instance and readable
         * without a reference to this controller.
         */
        var isFullScreen: Boolean = false
    }

    init {
        // Registration lets onEventMainThread receive bottom navigation events; onDestroy
        // unregisters.
        eventBus.register(this)
        // Keeps the player attached to the current list item, or docks it as PIP once that item scrolls away
        videosModal.addScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // While the modal reports isScrolling, the listener leaves the player untouched.
                if (videosModal.isScrolling) {
                    return
                }

                // If the layout manager is not linear, the fallback equals currentPosition, so the
                // player stays treated as attached to its row.
                val firstVisiblePos =
                        (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                                ?: currentPosition
                if (currentPosition == firstVisiblePos) {
                    val holder = recyclerView.findViewHolderForAdapterPosition(currentPosition)
                    holder?.itemView?.apply {
                        // A player docked as PIP returns to modal mode once its row is again the
                        // first visible one.
                        if (videoPlayer.state.mode == Mode.PIP) {
                            videoPlayer.enterModalMode(this)
                        }
                        // Skipped during an animation so the manual x/y writes do not fight it; x
                        // adds the RecyclerView's own offset because the item's x is relative to
                        // the list.
                        if (!videoPlayer.isAnimating && videoPlayer.state.mode == Mode.MODAL) {
                            videoPlayer.y = y
                            videoPlayer.x = recyclerView.x + x
                        }
                    }
                } else {
                    // Any other first visible row means the playing row has scrolled away, so the
                    // player docks as PIP, and tapping it reopens the modal.
                    if (videoPlayer.state.mode != Mode.PIP) {
                        videoPlayer.enterPipMode(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                showVideosModal()
                            }
                        })
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        castManager.addListener(this)
        playerContainer.applyStatusBarInsetMargin()
    }

    /**
     * Cancelling the previous load first stops a late associated-playlist response from replacing
     * this new list. A single-video list, for example [V] with position 0, goes through
     * loadVideoAndAssociatedVideos to fetch related videos; longer lists play the item at position
     * directly.
     */
    fun loadPlaylistModal(
            header: String?,
            videos: List<Video>,
            position: Int
    ) {
        loadSubscription?.unsubscribe()
        this.header = header
        populateCurrentVideos(videos, header)
        if (videos.size == 1) {
            loadVideoAndAssociatedVideos(position, videos[0])
        } else {
            loadVideo(position)
        }
    }

    private fun populateCurrentVideos(
            videos: List<Video>,
            playlistTitle: String?
    ) {
        // A null preroll config leaves siteSection null for every item; otherwise live and
        // on-demand videos take different sections.
        val config = Config.shared.videoPreroll
        currentVideos = videos.mapIndexed { index, it ->
            val siteSection = if (it.isLive) {
                config?.siteSectiononLive
            } else {
                config?.siteSectionOnDemand
            }
            NBCVideoInfo(it, siteSection, index)
        }
        // A tap reloads only when it targets another row, the player is in PIP, or nothing is
        // running; tapping the row already playing in modal mode does nothing.
        videosModal.setItems(videos) { position, itemView ->
            if (position != currentPosition ||
                    videoPlayer.state.mode == PipPlayerView.Mode.PIP ||
                    !videoPlayer.isRunning) {
                loadVideo(position)
                videoPlayer.enterModalMode(itemView)
                eventTracker.trackModalClick(position)
            }
        }
    }

    private fun loadVideoAndAssociatedVideos(position: Int, video: Video) {
        // Set before anything else because both the local load and the later cast launch read
        // currentPosition.
        currentPosition = position
        // While casting, nothing plays locally here; the cast launch waits until the associated
        // playlist arrives or fails, so the receiver gets the fuller list.
        if (!castManager.isConnected) {
            loadVideo(position)
        }
        loadSubscription =
                newsApiManager.loadAssociatedPlaylist(video.associatedPlaylist)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object :
                                ReportErrorObserver<PlaylistResponse>(
                                        "MainActivity:loadPlaylist",
                                        { response ->
                                            response.videos?.filterNotNull()?.filter { it.id != video.id }
                                                    ?.let {
                                                        // The tapped video stays first and duplicates of its
                                                        // id are dropped, e.g. fetched [A, B, C] for video B
                                                        // gives [B, A, C]. A null videos field leaves the
                                                        // list unchanged and launches nothing on cast.
                                                        val videos = listOf(video) + it
                                                        populateCurrentVideos(
                                                                videos,
                                                                response.header
                                                        )
                                                        if (castManager.isConnected) {
                                                            launchCurrentVideosOnCast()
                                                        }
                                                    }
                                        }
                                ) {
                            // On failure the cast receiver still gets the single-video list, so a
                            // connected session is not left idle.
                            override fun onError(e: Throwable) {
                                super.onError(e)
                                if (castManager.isConnected) {
                                    launchCurrentVideosOnCast()
                                }
                                e.printStackTrace()
                            }
                        })
    }

    fun adjustToOrientation(configuration: Configuration) {
        videosModal.adjustToOrientation(configuration)
        // In PIP the player waits for the new layout, then re-docks with orientationChanged set so
        // it repositions for the new screen size.
        if (videoPlayer.state.mode == Mode.PIP) {
            videoPlayer.doOnGlobalLayout(object : Function0<Unit> {
                override fun invoke() {
                    videoPlayer.enterPipMode(
                            object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    showVideosModal()
                                }
                            },
                            skipAnim = false,
                            orientationChanged = true
                    )
                }
            }, consume = true)
        } else {
            // On layouts that are not large, rotation alone decides the mode: landscape forces
            // fullscreen and portrait returns to the modal.
            if (!this.isLargeLayout) {
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    enterFullscreen()
                } else {
                    exitFullscreen(Mode.MODAL)
                }
            } else {
                // Large layouts keep the current mode and only recompute positions once the
                // rotated layout has been measured.
                videoPlayer.doOnGlobalLayout(object : Function0<Unit> {
                    override fun invoke() {
                        if (videoPlayer.state.mode == Mode.MODAL) {
                            videosModal.getVideoItemView(currentPosition)?.apply {
                                videoPlayer.enterModalMode(
                                        this,
                                        skipAnim = false,
                                        orientationChanged = true
                                )
                            }
                        } else if (videoPlayer.state.mode == Mode.FULLSCREEN) {
                            // The offset centres the player vertically, e.g. a 1000 px container
                            // and a 600 px player give 200.
                            videoPlayer.enterFullScreenMode((playerContainer.height - videoPlayer.height) / 2.0F)
                        }
                    }
                })
            }
        }
    }

    /**
     * The host forwards each lifecycle callback here; the player view itself handles them.
     */
    fun onStart() {
        videoPlayer.onStart()
    }

    fun onStop() {
        videoPlayer.onStop()
    }

    fun onResume(inSystemPip: Boolean) {
        videoPlayer.onResume(inSystemPip)
    }

    fun onPause(inSystemPip: Boolean) {
        videoPlayer.onPause(inSystemPip)
    }

    /**
     * Releases every registration made in init plus any pending playlist request, so nothing calls
     * back into this controller afterwards.
     */
    fun onDestroy() {
        videoPlayer.onDestroy()
        loadSubscription?.unsubscribe()
        eventBus.unregister(this)
        castManager.removeListener(this)
    }

    fun enterFullscreen() {
        // Has no effect when nothing is running or the player is docked as PIP.
        if (videoPlayer.isRunning && videoPlayer.state.mode != PipPlayerView.Mode.PIP) {
            (playerContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
            // Top margin and modal inset are cleared so the container covers the whole screen.
            videosModal.removeInset()
            playerContainer.setBackgroundColor(
                    ContextCompat.getColor(
                            playerContainer.context, R.color.player_container_full_scr_bg
                    )
            )
            playerContainer.requestLayout()
            // The centring offset needs the container's new height, which exists only after the
            // requested layout pass.
            playerContainer.doOnGlobalLayout(object : Function0<Unit> {
                override fun invoke() {
                    videoPlayer.enterFullScreenMode((playerContainer.height - videoPlayer.height) / 2.0F)
                }
            })
            isFullScreen = true
        }
    }

    internal fun exitFullscreen(targetMode: PipPlayerView.Mode) {
        // The margin is reset to the action bar height and then adjusted by
        // applyStatusBarInsetMargin, matching the spacing set up in init.
        isFullScreen = false
        (playerContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                playerContainer.context.resources.getDimension(R.dimen.actionBarHeight).toInt()
        playerContainer.applyStatusBarInsetMargin()
        videosModal.applyInset()
        playerContainer.setBackgroundColor(
                ContextCompat.getColor(
                        playerContainer.context, R.color.player_container_bg
                )
        )
        playerContainer.requestLayout()
        playerContainer.doOnGlobalLayout(object : Function0<Unit> {
            override fun invoke() {
                // The target mode is applied after layout so the row view and PIP anchor have
                // final positions; if the row for currentPosition has no view, the player is not
                // moved, and other target modes only restore the container.
                when (targetMode) {
                    Mode.MODAL -> {
                        videosModal.getVideoItemView(currentPosition)?.apply {
                            videoPlayer.enterModalMode(this, skipAnim = false)
                        }
                    }
                    Mode.PIP -> {
                        videoPlayer.enterPipMode(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                showVideosModal()
                            }
                        })
                    }
                    else -> {

                    }
                }
            }
        })
    }

    private fun loadVideo(
            position: Int,
            videoInitiate: VideoInitiate = VideoInitiate.MANUAL,
            smoothScroll: Boolean = false,
            showModal: Boolean = true
    ) {
        // While casting, the whole list goes to the receiver starting at this index and the local
        // player is closed.
        currentPosition = position
        if (castManager.isConnected) {
            launchCurrentVideosOnCast()
        } else {
            loadVideoPlayer(videoInitiate)
        }
        if (showModal) {
            showVideosModal(smoothScroll)
        }
    }

    private fun loadVideoPlayer(videoInitiate: VideoInitiate) {
        val info = currentVideos[currentPosition]
        // A detached player view is replaced by a new one wired to the PIP anchor and container
        // before it is added back.
        if (videoPlayer.parent == null) {
            playerContainer.removeView(videoPlayer)
            videoPlayer = PipPlayerView(playerContainer.context)
            videoPlayer.setPipAnchor(bottomNav)
            videoPlayer.setPlayerContainer(playerContainer)
            playerContainer.addView(videoPlayer)
        }

        videoPlayer.loadVideo(info, videoInitiate)
        // Completion chains to nextVideo, so a playlist plays continuously and wraps at its end.
        videoPlayer.setListener(object : VideoPlayerView.Listener {
            override fun onVideoCompleted() {
                videoPlayer.onVideoComplete()
                nextVideo()
            }
        })

        // The PIP toggle leaves fullscreen straight to PIP when needed, then, after layout, hides
        // the modal without closing the player.
        videoPlayer.setPipToggleClick(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isFullScreen) {
                    exitFullscreen(Mode.PIP)
                } else {
                    videoPlayer.enterPipMode(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            showVideosModal()
                        }
                    })
                }
                playerContainer.doOnGlobalLayout(object : Function0<Unit> {
                    override fun invoke() {
                        hidePlaylistModal(false)
                    }
                })
            }
        })

        videoPlayer.setFullScreenClick(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isFullScreen) {
                    exitFullscreen(Mode.MODAL)
                } else {
                    enterFullscreen()
                }
            }
        })
    }

    /**
     * Wraps around: with five videos, position 4 goes to 0.
     */
    fun nextVideo() {
        loadVideo(
                if (currentPosition >= currentVideos.size - 1) 0 else currentPosition + 1,
                VideoInitiate.CONTINUOUS, showModal = shouldShowModal()
        )
    }

    /**
     * Unlike nextVideo this does not wrap; at position 0 nothing happens.
     */
    private fun prevVideo() {
        if (currentPosition > 0) {
            loadVideo(
                    currentPosition - 1, VideoInitiate.CONTINUOUS,
                    showModal = shouldShowModal()
            )
        }
    }

    private fun shouldShowModal(): Boolean {
        // Continuous playback shows the modal only if it is already visible and the player is not
        // docked, so an advancing PIP player does not pop it open.
        return videosModal.visibility == View.VISIBLE && videoPlayer.state.mode != Mode.PIP
    }

    private fun showVideosModal(smoothScroll: Boolean = false) {
        // First display fades the player in, announces the header and, on layouts that are not
        // large and are in landscape, goes straight to fullscreen.
        if (!isVideoModalShown()) {
            videosModal.show()
            videoPlayer.alpha = 0f
            videoPlayer.animate().alpha(1f)
            eventBus.post(PlaylistShownEvent(header))
            if (!isLargeLayout) {
                if (videoPlayer.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    enterFullscreen()
                }
            }
        }
        // Posting defers the sync to a later message so the modal's rows exist before the player
        // is placed on currentPosition.
        videosModal.post(object : Runnable {
            override fun run() {
                videosModal.syncPlayer(
                        currentPosition, videoPlayer, smoothScroll
                )
            }
        })
    }

    /**
     * Returns whether the back press was consumed. Fullscreen on a large layout falls back to the
     * modal; otherwise the modal closes, and the player closes too unless it is in PIP, so a
     * docked video keeps playing.
     */
    fun doOnBackPress(): Boolean {
        if (isFullScreen && isLargeLayout) {
            exitFullscreen(Mode.MODAL)
        } else {
            return hidePlaylistModal(!isPipMode())
        }
        return true
    }

    /**
     * Returns false and changes nothing when the modal is not visible.
     */
    fun hidePlaylistModal(hidePlayer: Boolean): Boolean {
        if (isVideoModalShown()) {
            videosModal.hide()
            if (hidePlayer) {
                videoPlayer.close()
            }
            eventBus.post(PlaylistHiddenEvent())
            return true
        }
        return false
    }

    fun isPipMode(): Boolean {
        return videoPlayer.state.mode == Mode.PIP
    }

    private fun isVideoModalShown(): Boolean {
        return videosModal.visibility == View.VISIBLE
    }

    // Keeps the PIP player just above the bottom navigation when it shows or hides
    @Suppress("UNUSED", "UNUSED_PARAMETER")
    fun onEventMainThread(event: NBCBottomNavigationView.OnHiddenChangeEvent) {
        if (videoPlayer.state.mode == Mode.PIP) {
            val pipOffset = videoPlayer.resources.getDimension(R.dimen.pip_offset)
            val containerTopMargin =
                    (playerContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin
            // Places the PIP above the navigation's target position, e.g. targetY 1800, top margin
            // 200, scaled height 300 and offset 20 give y 1280.
            videoPlayer.movePip(y = (bottomNav.targetY - containerTopMargin - (videoPlayer.scaledHeight) - (pipOffset)))
        }
    }

    fun launchCurrentVideosOnCast() {
        // Playback resumes on the receiver at the local player's time, or from 0 if nothing is
        // playing; the local player then closes to avoid double playback.
        val position = if (videoPlayer.isRunning) videoPlayer.playbackTimeMillis else 0L
        castManager.launchVideoOnRemote(currentVideos, null, null, currentPosition, position)
        videoPlayer.close()
    }

    override fun onConnected() {
        // Only a video already playing locally is transferred when a session connects.
        if (videoPlayer.isRunning) {
            launchCurrentVideosOnCast()
        }
    }

    /**
     * These cast callbacks need no action from this controller.
     */
    override fun onDisconnected() {

    }

    override fun onMediaStatusChange(status: MediaStatus) {

    }

    override fun onMetadataChange(videoId: String, playlistId: String?, hostId: String?) {

    }

    /**
     * Posted through the event bus whenever the modal is shown or hidden, carrying the current
     * header.
     */
    class PlaylistShownEvent constructor(val header: String?)

    class PlaylistHiddenEvent

    class PlaySingleVideoEvent constructor(val videoId: String)

    // Handles the actions sent from the system picture-in-picture controls
    fun processPipIntent(intent: Intent) {
        /**
         * Unknown actions are ignored, and a missing control_type reads as 0.
         */
        when (intent.action) {
            "next_video_action" -> nextVideo()
            "previous_video_action" -> prevVideo()
            "media_control" -> {
                when (intent.getIntExtra("control_type", 0)) {
                    systemPipActions.CONTROL_TYPE_PLAY -> systemPipPlay()
                    systemPipActions.CONTROL_TYPE_PAUSE -> systemPipPause()
                }
            }
        }
    }

    fun setUpPIP() {
        // The current mode is saved so returnFromPIP can restore it. A modal player only has its
        // state switched to FULLSCREEN, and is scaled up only on large layouts; a PIP player is
        // always scaled up.
        returnState = videoPlayer.state.mode
        when (returnState) {
            Mode.MODAL -> {
                videoPlayer.state.mode = Mode.FULLSCREEN
                if (isLargeLayout) videoPlayer.scaleUp()
            }

            Mode.PIP -> {
                videoPlayer.scaleUp()
            }

            else -> {

            }
        }
        (playerContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        // With no margin and the modal gone, the player is all that remains visible in the system
        // window.
        videosModal.visibility = View.GONE
    }

    fun returnFromPIP(actionBarHeight: Int, topInset: Int, config: Configuration?) {
        // actionBarHeight plus topInset becomes the container's top margin in each restored mode.
        when (returnState) {
            Mode.MODAL -> {
                // A player that was in the modal during system PIP gets its mode back, and the row
                // placement and sync wait for layout.
                videoPlayer.state.mode = Mode.MODAL
                isFullScreen = false
                playerContainer.setBackgroundColor(
                    ContextCompat.getColor(
                        playerContainer.context, R.color.player_container_bg
                    )
                )
                playerContainer.doOnGlobalLayout(object : Function0<Unit> {
                    override fun invoke() {
                        videosModal.getVideoItemView(currentPosition)?.apply {
                            videoPlayer.enterModalMode(
                                this,
                                skipAnim = false,
                                orientationChanged = true
                            )
                        }
                        videosModal.post(object : Runnable {
                            override fun run() {
                                videosModal.syncPlayer(
                                    currentPosition, videoPlayer, false
                                )
                            }
                        })
                    }
                })
                (playerContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin = actionBarHeight + topInset
            }

            Mode.PIP -> {
                // The docked player scales back down using the same top offset as the container
                // margin.
                videoPlayer.scaleDown(actionBarHeight + topInset)
                (playerContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin = actionBarHeight + topInset
            }

            Mode.FULLSCREEN -> {
                // exitFullscreen sets its own margin, so the inset-based margin is written
                // afterwards to take precedence.
                playerContainer.doOnGlobalLayout(object : Function0<Unit> {
                    override fun invoke() {
                        exitFullscreen(Mode.MODAL)
                        (playerContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin = actionBarHeight + topInset
                    }
                })
                // The modal inset is applied again after a 500 ms delay, in addition to the one
                // exitFullscreen applies.
                videosModal.postDelayed(object : Runnable {
                    override fun run() {
                        videosModal.applyInset()
                    }
                }, 500)
                videosModal.post(object : Runnable {
                    override fun run() {
                        videosModal.syncPlayer(currentPosition, videoPlayer, false)
                    }
                })
                // When the caller passes the current configuration, the layout is reconciled with
                // the orientation the app returns in.
                if (config != null) adjustToOrientation(config)
            }

            else -> {

            }
        }
    }

    /**
     * System PIP play and pause are forwarded straight to the player's ad-aware methods.
     */
    private fun systemPipPlay() {
        videoPlayer.systemPipPlayVideoAd()
    }

    private fun systemPipPause() {
        videoPlayer.systemPipPauseVideoAd()
    }
    /**
     * Lets callers check for active playback or close the player without accessing the view
     * directly.
     */
    fun getVideoPlayIsRunning(): Boolean {
        return videoPlayer.isRunning
    }
    fun closeVideoPlayer() {
        videoPlayer.close()
    }
}
