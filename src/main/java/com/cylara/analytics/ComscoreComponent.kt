package com.cylara.analytics

import android.app.Application
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.DebugHelper
import de.greenrobot.event.EventBus

/**
 * Comscore streaming measurement: a playlist holds clips (content or ads), each with its metadata
 * labels, and the player's play/pause/end events are reported against the current clip with the
 * playhead position. Measurement follows the user's consent: without it nothing is reported.
 */
class ComscoreComponent(
    @Suppress("unused") private val application: Application,
    private val eventBus: EventBus
) {
    enum class VideoStreamEventType { PLAY, PAUSE, END }

    /** Consent as last given; null until the user chose. */
    var userConsent: Boolean? = null
        private set

    /** Labels of the clip now measured, with its media type and length; null before the first clip. */
    var currentClip: Map<String, String>? = null
        private set

    /** The last event reported and its position (ms). */
    var lastEvent: Pair<VideoStreamEventType, Long>? = null
        private set

    private val measuring: Boolean
        get() = userConsent != false

    fun updateUserConsent(optedIn: Boolean) {
        userConsent = optedIn
        log("Comscore user consent ${if (optedIn) "granted" else "denied"}")
    }

    /** Starts a new playlist: the clip and event state of the previous one is dropped. */
    fun trackStreamingAnalyticsPlaylist() {
        currentClip = null
        lastEvent = null
        if (measuring) log("Comscore new playlist")
    }

    fun trackStreamingAnalyticsClip(mapping: HashMap<String, String>, mediaType: String, length: String = "") {
        currentClip = HashMap(mapping).apply {
            put(LABEL_MEDIA_TYPE, mediaType)
            if (length.isNotEmpty()) put(LABEL_LENGTH, length)
        }
        lastEvent = null
        if (measuring) log("Comscore clip $mediaType $mapping")
    }

    /** Reported only for a clip and only once per change: a repeated PLAY at the same state is dropped. */
    fun trackStreamingAnalyticsEvent(event: VideoStreamEventType, position: Long) {
        if (currentClip == null || !measuring) return
        if (lastEvent?.first == event && event != VideoStreamEventType.END) return
        lastEvent = event to position
        log("Comscore ${event.name} at $position")
    }

    private fun log(message: String) {
        eventBus.post(DebugHelper.MessageEvent(message))
        NBCLog.i("Analytics", message)
    }

    private companion object {
        const val LABEL_MEDIA_TYPE = "ns_st_ty"
        const val LABEL_LENGTH = "ns_st_cl"
    }
}
