/*
 * Holds the state and events for a vertical video player screen. setVideoPlaylist turns the videos
 * into short-form entries tagged with an ad section chosen by layout size, then clamps the
 * starting index. The view reads one StateFlow of ViewState, which the toggles and error setters
 * change by copying it. UI actions become events: SkipTo and VideoEnded go to the videoEvent
 * SharedFlow, and the rest go to a buffered channel whose items each reach a single collector. The
 * first audio focus set is kept until it is cleared, and it is abandoned and destroyed when the
 * view model is cleared.
 */
package com.cylara.composables.media

import androidx.compose.runtime.Stable
import androidx.core.content.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylara.R
import com.cylara.analytics.VideoExperience
import com.cylara.injection.AppModule
import com.cylara.model.structures.Video
import com.cylara.model.structures.VideoInfo
import com.cylara.model.structures.toShortForm
import com.cylara.video.VideoPlayerAudioFocusFactory
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

class VerticalVideoViewModel : ViewModel() {
    companion object {
        /**
         * -1 means no selection, and the empty error id keeps hasError false.
         */
        private val EMPTY: ViewState =
            ViewState(playlist = listOf(), selectedVideo = -1, errorVideoId = "", didShowOnboarding = false)
    }

    private var audioFocus: VideoPlayerAudioFocusFactory.AudioFocus? = null
    private val _viewState: MutableStateFlow<ViewState> = MutableStateFlow(EMPTY)
    val viewState: StateFlow<ViewState> = _viewState.asStateFlow()
    /**
     * Read lazily, so the resource is looked up once, on the first call to getSection.
     */
    private val isLargeLayout: Boolean by lazy { AppModule.resources.getBoolean(R.bool.isLargeLayout) }

    fun onDismissOnboarding() {
        // With commit = false the write is applied asynchronously, and the stored flag makes later
        // setVideoPlaylist calls default didShowOnboarding to true.
        AppModule.sharedPreferences.edit(commit = false) {
            putBoolean(AppModule.resources.getString(R.string.pref_key_vertical_video_onboarding), true)
        }
        _viewState.update { it.copy(didShowOnboarding = true) }
    }

    private fun getSection(): String? {
        // Any failure while reading the config yields null, so the playlist is still built, just
        // with a null section.
        return try {
            with(AppModule.modelStore.appConfig.videoPreroll) {
                if (isLargeLayout) {
                    this?.siteSectionTablet
                } else {
                    this?.siteSectionPhone
                }
            }
        } catch (t: Throwable) {
            null
        }
    }

    fun setVideoPlaylist(
        position: Int,
        videos: List<Video>,
        didShowOnboarding: Boolean = AppModule.sharedPreferences.getBoolean(
            AppModule.resources.getString(R.string.pref_key_vertical_video_onboarding),
            false,
        ),
        loopCurrentVideo: Boolean = false,
    ) {
        val section = getSection()
        val newPlaylist = videos.mapIndexed { index, video ->
            video.toShortForm(
                fwSection = section,
                position = index,
                experience = VideoExperience.VERTICAL,
            )
        }
        // Example: with 5 videos, position 9 becomes 4 and position -2 becomes 0, and a single
        // video is always 0 whatever the position.
        val selectedVideo = when {
            videos.isEmpty() -> -1
            videos.size == 1 -> 0
            else -> position.coerceIn(0, videos.lastIndex)
        }
        // The error id is reset so a new playlist starts with no error, while isMuted,
        // enableCaptions and isPlaying carry over from the previous state.
        _viewState.update {
            it.copy(
                playlist = newPlaylist,
                selectedVideo = selectedVideo,
                errorVideoId = "",
                didShowOnboarding = didShowOnboarding,
                loopCurrentVideo = loopCurrentVideo,
            )
        }
    }

    @Stable
    data class ViewState(
        val playlist: List<VideoInfo.ShortForm>,
        val selectedVideo: Int,
        val errorVideoId: String,
        val didShowOnboarding: Boolean,
        val isMuted: Boolean = false,
        val enableCaptions: Boolean = false,
        val isPlaying: Boolean = true,
        val loopCurrentVideo: Boolean = false,
    ) {
        val hasError: Boolean
            get() = errorVideoId.isNotEmpty()
    }

    /**
     * Buffered with DROP_OLDEST, so send never suspends, and once the buffer is full the oldest
     * undelivered event is discarded.
     */
    private val _events = Channel<VerticalVideoEvent>(
        capacity = Channel.BUFFERED,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * receiveAsFlow hands each event to only one collector, even when several collect.
     */
    val events: Flow<VerticalVideoEvent> = _events.receiveAsFlow()

    // Playback events go to the shared flow, everything else to the one-shot channel
    private fun sendEvent(event: VerticalVideoEvent) {
        // The send runs in viewModelScope after this call returns and is cancelled once the view
        // model is cleared.
        viewModelScope.launch {
            if (event is VerticalVideoEvent.VideoEnded || event is VerticalVideoEvent.SkipTo) {
                // The shared flow has no replay or buffer, so emit waits until every current
                // subscriber takes the event, and with no subscriber the event is lost.
                _videoEvent.emit(event)
            } else {
                _events.send(event)
            }
        }
    }

    fun onStartVideoPlayer() { sendEvent(VerticalVideoEvent.Start) }
    fun onCloseVideoPlayer() { sendEvent(VerticalVideoEvent.Close) }

    fun onShareVideo(videoInfo: VideoInfo.ShortForm) { sendEvent(VerticalVideoEvent.Share(videoInfo)) }
    fun onReadArticle(videoInfo: VideoInfo.ShortForm) { sendEvent(VerticalVideoEvent.ReadArticle(videoInfo)) }

    fun setErrorVideo(id: String) { _viewState.update { it.copy(errorVideoId = id) } }
    fun clearErrorVideo() { _viewState.update { it.copy(errorVideoId = "") } }
    fun onSkipTo(direction: Int) { sendEvent(VerticalVideoEvent.SkipTo(direction)) }
    fun onVideoEnded() { sendEvent(VerticalVideoEvent.VideoEnded) }

    fun onPlayerAction(action: PlayerAction) {
        when (action) {
            is PlayerAction.ToggleVolume -> toggleVolume()
            is PlayerAction.ToggleCaptions -> toggleCaptions()
            is PlayerAction.SetPLayerPlayPauseState -> setPlayerState(action.isPlaying ?: viewState.value.isPlaying)
            is PlayerAction.ClearAudioFocus -> audioFocus = null
            is PlayerAction.SetAudioFocus -> setAudioFocus(action.focus)
            is PlayerAction.AbandonAudioFocus -> audioFocus?.abandon()
            is PlayerAction.RequestAudioFocus -> audioFocus?.request()
            else -> Unit
        }
    }

    private fun setPlayerState(isPlaying: Boolean) {
        _viewState.update { it.copy(isPlaying = isPlaying) }
    }

    private val _videoEvent = MutableSharedFlow<VerticalVideoEvent>()
    val videoEvent: SharedFlow<VerticalVideoEvent> = _videoEvent.asSharedFlow()

    private fun toggleVolume() {
        _viewState.update { it.copy(isMuted = !it.isMuted) }
    }

    private fun toggleCaptions() {
        _viewState.update { it.copy(enableCaptions = !it.enableCaptions) }
    }

    private fun setAudioFocus(focus: VideoPlayerAudioFocusFactory.AudioFocus) {
        // The first focus wins, and later ones are ignored until ClearAudioFocus resets it to
        // null.
        if (audioFocus == null) {
            audioFocus = focus
        }
    }

    override fun onCleared() {
        // Releases audio focus before the scope is cancelled, and nulling it prevents any further
        // use.
        audioFocus?.abandonAndDestroy()
        audioFocus = null
        super.onCleared()
    }
}
