/*
 * Shows a live audio screen and drives its playback through a media browser connected to
 * LiveAudioService. onCreate builds the browser, onStart connects it, and on connection a
 * MediaControllerCompat is created, given a callback and attached to the activity. refreshContent
 * runs on every resume, stores the live page in audioData and loads the logos and background. Both
 * the connection and the data load end in updateUI, which only draws controls once a controller is
 * attached. onStop unregisters the callback and disconnects, and the binding exists only between
 * onCreateView and onDestroyView, so every view access goes through the nullable binding.
 */
package com.cylara.fragments

import android.content.ComponentName
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.cylara.R
import com.cylara.chromecast.CastManager
import com.cylara.databinding.FragmentLiveBinding
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.LiveResponse
import com.cylara.rx.ReportErrorObserver
import com.cylara.utils.DateUtils
import com.cylara.utils.LiveAudioService
import com.cylara.utils.applyStatusBarInsetPadding
import com.cylara.utils.doOnGlobalLayout
import com.cylara.views.setGone
import rx.android.schedulers.AndroidSchedulers

/**
 * Live Audio Fragment
 */
class LiveFragment : NBCFragment() {

    /**
     * Cleared in onDestroyView; async callbacks can still arrive afterwards, so all view access
     * uses safe calls on this.
     */
    private var binding: FragmentLiveBinding? = null
    private val apiManager = AppModule.apiManager

    private lateinit var mediaBrowser: MediaBrowserCompat
    /**
     * Latest live page response, null until refreshContent delivers; readers then fall back to
     * empty titles, no stream URL and no image.
     */
    private var audioData: LiveResponse? = null
    private val HEADER_TEXT = "LIVE AUDIO"
    private val TAG = "LiveAudio"

    /**
     * Stops a second connect while one is pending; reset by onConnected, onConnectionFailed and
     * onStop so the next onStart connects again.
     */
    private var isConnecting = false
    private val castManager: CastManager = AppModule.castManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // connectionCallbacks is declared further down, but property initializers complete during
        // construction, before onCreate runs, so it is already set here.
        mediaBrowser =
            MediaBrowserCompat(
                activity,
                ComponentName(requireActivity(), LiveAudioService::class.java),
                connectionCallbacks,
                null
            )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentLiveBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onStart() {
        super.onStart()

        if (!isConnecting) {
            isConnecting = true
            mediaBrowser.connect()
        }
    }

    override fun onStop() {
        super.onStop()

        // The controller is attached only in onConnected, so it is absent when the fragment stops
        // before the connection completes.
        if (MediaControllerCompat.getMediaController(requireActivity()) != null) {
            MediaControllerCompat.getMediaController(requireActivity())
                .unregisterCallback(mediaControllerCompatCallback)
        }
        isConnecting = false
        mediaBrowser.disconnect()
    }

    // Reapply the background image once the layout has settled after a configuration change
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Waits for a layout pass so the image is set at the new size; binding is rechecked
        // because the view may be destroyed before that pass runs.
        binding?.backgroundImage?.let { backgroundImage ->
            backgroundImage.doOnGlobalLayout {
                binding?.let {
                    setBackgroundImage()
                }
            }
        }

    }

    /**
     * Hides the spinner, shows the offline layout when there is no network, and otherwise does
     * nothing further until a controller is attached.
     */
    private fun updateUI() {
        setLoadingUI(false)

        val isConnected = connectivityHelper.isConnected(activity)
        if (!isConnected) {
            setNetworkStateLayout(true)
            return
        }
        if (MediaControllerCompat.getMediaController(requireActivity()) != null) {
            setNetworkStateLayout(false)

            // With no data the URL is empty, and the click handler then never calls playFromUri.
            val streamUrl = audioData?.liveAudio?.streamUrl ?: ""
            val uri = Uri.parse(streamUrl)
            binding?.control?.setOnClickListener {
                // State is read at click time rather than captured: null, STATE_NONE or
                // STATE_STOPPED starts the stream, STATE_PLAYING stops it, and any other state,
                // such as paused, is ignored.
                val playbackState = MediaControllerCompat.getMediaController(requireActivity()).playbackState
                if (playbackState == null || playbackState.state == PlaybackStateCompat.STATE_STOPPED
                    || playbackState.state == PlaybackStateCompat.STATE_NONE
                ) {
                    if (uri.toString().isNotEmpty()) {
                        MediaControllerCompat.getMediaController(requireActivity()).transportControls.playFromUri(uri, null)
                    }
                } else if (playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
                    MediaControllerCompat.getMediaController(requireActivity()).transportControls.stop()
                }
            }

            val playbackState = MediaControllerCompat.getMediaController(requireActivity()).playbackState
            // Only a null state or STATE_STOPPED shows the idle layout; STATE_NONE counts as
            // playing here.
            setPlaybackUI(playbackState != null && playbackState.state != PlaybackStateCompat.STATE_STOPPED)

            //Get the responses and start setting up the UI.
            audioData?.let { data: LiveResponse ->
                val schedule = data.schedule
                schedule?.let {
                    if (schedule.isNotEmpty()) {
                        // The first schedule entry fills the title and the second fills the
                        // up-next title, both uppercased with the Spanish locale.
                        binding?.title?.text = schedule[0]?.title?.uppercase(DateUtils.SPANISH_LOCALE)
                    }
                    if (schedule.size > 1) {
                        binding?.upNextTitle?.text = schedule[1]?.title?.uppercase(DateUtils.SPANISH_LOCALE)
                    }
                }
            }
            val title = binding?.title
            // Falls back to the live audio title when the schedule supplied none.
            if (title?.text.isNullOrEmpty()) {
                binding?.title?.text = audioData?.liveAudio?.title
            }
            if (binding?.upNextTitle?.text.isNullOrEmpty()) {
                // INVISIBLE rather than GONE keeps the label's space in the layout.
                binding?.upNextTextView?.visibility = View.INVISIBLE
            } else {
                binding?.upNextTextView?.visibility = View.VISIBLE
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.let {
            it.headerLayout.itemviewText.let {
                it.text = HEADER_TEXT
                it.setTextColor(
                    ContextCompat.getColor(
                        it.context,
                        R.color.frag_live_header
                    )
                )
            }
            if (castManager.isCastSupported()) {
                castManager.associateWithButton(binding!!.chromecastButton)
            } else {
                binding?.chromecastButton?.visibility = View.GONE
            }

            applyStatusBarInsetPadding(it.headerLayout.root)
        }
        eventBus.post(NBCFragment.ShowNavBar())
    }

    override fun onResume() {
        super.onResume()
        eventTracker.trackPageAnalytics(analytics)
        // Data is reloaded on every resume; the subscription is tied to untilPauseOrSaveInstance.
        refreshContent()
    }

    override fun refreshContent() {
        val subscription = apiManager.loadLivePage()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ReportErrorObserver("LiveFragment:refreshContent") { data ->
                binding?.let {
                    audioData = data?.response
                    // On the first load onResume had no tracking to report, so the page view is
                    // reported here with the response's tracking; later resumes report the stored
                    // value in onResume.
                    if (analytics == null) {
                        eventTracker.trackPageAnalytics(audioData?.tracking)
                    }
                    analytics = audioData?.tracking
                    // Logos, background and updateUI are all skipped when the response has no
                    // liveAudio.
                    audioData?.liveAudio?.let { liveAudio ->
                        Glide.with(it.poweredByLogo.context)
                            .load(liveAudio.providerImage)
                            .into(it.poweredByLogo)
                        Glide.with(it.brandingLogo.context)
                            .load(liveAudio.brandImage)
                            .into(it.brandingLogo)
                        setBackgroundImage()
                        updateUI()
                    }
                }
            })
        untilPauseOrSaveInstance(subscription)
    }

    /**
     * The service's state events drive the spinner and layouts directly; the spinner is shown
     * while playing or paused, and only STATE_STOPPED shows the idle layout.
     */
    fun onEventMainThread(event: LiveAudioService.StateChangedEvent) {
        val playbackState = event.playbackState
        setLoadingUI(playbackState == PlaybackStateCompat.STATE_PLAYING || playbackState == PlaybackStateCompat.STATE_PAUSED)
        setPlaybackUI(playbackState != PlaybackStateCompat.STATE_STOPPED)
    }

    private val connectionCallbacks = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            super.onConnected()
            isConnecting = false
            NBCLog.v(TAG, "mediaBrowser connected")
            // The session token is only available after the browser has connected.
            val sessionToken = mediaBrowser.sessionToken
            try {
                val mediaController = MediaControllerCompat(activity, sessionToken)
                mediaController.registerCallback(mediaControllerCompatCallback)
                // Attaching the controller to the activity is what lets updateUI and the click
                // handler find it through getMediaController.
                MediaControllerCompat.setMediaController(requireActivity(), mediaController)
                updateUI()
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }

        override fun onConnectionFailed() {
            super.onConnectionFailed()
            isConnecting = false
            NBCLog.v(TAG, "mediaBrowser onConnectionFailed")
        }
    }

    private val mediaControllerCompatCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            super.onPlaybackStateChanged(state)

            state?.let {
                NBCLog.v(TAG, it.toString())
                // Only stopped and playing trigger a full redraw; other transitions are handled by
                // onEventMainThread.
                if (it.state == PlaybackStateCompat.STATE_STOPPED ||
                        it.state == PlaybackStateCompat.STATE_PLAYING
                ) {
                    updateUI()
                }
            }
        }
    }

    override fun resetFrag() {}

    /**
     * The two layouts always receive opposite flags.
     */
    private fun setPlaybackUI(isPlaying: Boolean) {
        binding?.let {
            it.idleLayout?.setGone(isPlaying)
            it.playingLayout?.setGone(!isPlaying)
        }
    }

    /**
     * The play/stop control and the progress view receive opposite flags, so loading swaps one for
     * the other.
     */
    private fun setLoadingUI(isLoading: Boolean) {
        binding?.let {
            it.playStop?.setGone(isLoading)
            it.loadingProgress?.setGone(!isLoading)
        }
    }

    /**
     * Prefers the first schedule entry's image when its teaseImage is non-empty, taking its
     * imageURL aims and then teaseImage; otherwise it uses liveAudio's fullScreenImageURL aims and
     * then fullScreenImage. Example: teaseImage "a.jpg" with a null imageURL gives "a.jpg".
     */
    private fun setBackgroundImage() {
        var imageUrl: String? = null
        audioData?.schedule?.let { schedule ->
            if (schedule.isNotEmpty()) {
                if (!schedule[0]?.teaseImage.isNullOrEmpty()) {
                    imageUrl = schedule[0]?.imageURL?.aims ?: schedule[0]?.teaseImage
                } else {
                    imageUrl = audioData?.liveAudio?.fullScreenImageURL?.aims
                        ?: audioData?.liveAudio?.fullScreenImage
                }
            } else {
                imageUrl = audioData?.liveAudio?.fullScreenImageURL?.aims
                    ?: audioData?.liveAudio?.fullScreenImage
            }
        } ?: run {
            imageUrl = audioData?.liveAudio?.fullScreenImageURL?.aims
                ?: audioData?.liveAudio?.fullScreenImage
        }

        binding?.let {
            // imageUrl may still be null here, and it is passed to setImage as is.
            it.backgroundImage?.let { image ->
                image.setImage(imageUrl)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view references so they are not kept alive after the view is destroyed.
        binding = null
    }

}
