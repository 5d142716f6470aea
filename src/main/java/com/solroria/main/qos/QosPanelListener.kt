/*
 * Caches QoS metrics and forwards them to an optional QosPanel, mostly only when a value differs
 * from the cached one, so the panel is not redrawn for repeated values. It subscribes itself to
 * the global ReStore on construction and pulls pid, event status, buffer, device IP and source URL
 * from each AppState, while player and ad code push the rest through the QosListener methods. A
 * panel may be attached later with initializeQosPanel, which replays the cached identity values;
 * until then every forward is a no-op through the null-safe calls.
 */
package com.solroria.main.qos

import com.solroria.adinsertion.qos.QosPanel
import com.solroria.common.models.EventStatusType
import com.solroria.common.time.MilliSeconds
import com.solroria.common.time.ReTime
import com.solroria.common.time.formatMillisToTimeString
import com.solroria.common.time.orZero
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.state.AppState
import org.rekotlin.StoreSubscriber

class QosPanelListener(): QosListener, StoreSubscriber<AppState> {

    /**
     * Null until initializeQosPanel runs; every panel call goes through ?., so updates that arrive
     * earlier only touch the cache.
     */
    private var qosPanel: QosPanel? = null
    private var reBufferTime: ReTime = ReTime.ZERO_TIME
    private var bitrate: Int = 0
    private var buffer: Long = 0L
    private var currentAdSeq: Int = 0
    private var adBreakAdsCount: Int = 0
    private var totalAdBreaks: Int = 0
    private var currentAdBreakSeq: Int = 0
    private var currentTime: ReTime = ReTime.ZERO_TIME
    private var startTime: ReTime = ReTime.ZERO_TIME
    private var duration: ReTime? = null
    private var eventStatus: EventStatusType? = null
    private var pid: String? = null
    private var deviceIp: String? = null
    private var sourceUrl: String? = null
    private var programDateTime: ReTime? = null
    private var reBufferCount: Int = 0
    private var mediaFileUrl: String? = null
    private var discontinuityCount: Int = 0
    private var pdtStartTime: ReTime? = null

    
    /**
     * Subscribing in init means newState can run before any panel is attached, so the cached
     * fields fill up first.
     */
    init {
        ReStore.store.subscribe(this)
    }
    
    /**
     * Passing null detaches the panel. A non-null panel is initialised, gets the version, then
     * receives the cached pid, device IP, source URL, event status, program date time and buffer,
     * in that order.
     */
    override fun initializeQosPanel(qos: QosPanel?) {
        qosPanel = qos
        qosPanel?.initDisplay()
        setVersion()
        pid?.let {
            onPidChanged(it)
        } 
        deviceIp?.let {
            onDeviceIpChanged(it)
        }
        sourceUrl?.let { 
            onSourceUrlChanged(it) 
        }
        eventStatus?.let {
            onLeapChanged(it)
        }
        programDateTime?.let {
            onProgramDateTimeChanged(it)
        }

        
        // The buffer is replayed even at its initial 0, unlike the nullable values above.
        onCurrentBufferChanged(buffer)
    }

    /**
     * A single panel update covers all three counters. For example, (3, 2, 1) repeated after a
     * first (3, 2, 1) changes nothing and sends nothing, while a following (3, 2, 2) refreshes
     * once.
     */
    override fun onAdBreakStartedEvent(numberOfAdsInBreak: Int, numberOfAdBreaks: Int, seq: Int) {
        var shouldRefresh = false
        if (adBreakAdsCount != numberOfAdsInBreak) {
            adBreakAdsCount = numberOfAdsInBreak
            shouldRefresh = true
        }
        if (totalAdBreaks != numberOfAdBreaks) {
            totalAdBreaks = numberOfAdBreaks
            shouldRefresh = true
        }
        if (currentAdBreakSeq != seq) {
            currentAdBreakSeq = seq
            shouldRefresh = true
        }
        if (shouldRefresh) {
            // currentAdSeq is the ad sequence cached by onAdStartedEvent, not a parameter of this
            // call.
            qosPanel?.onAdBreakStartedEvent(currentAdSeq, adBreakAdsCount, currentAdBreakSeq, totalAdBreaks)
        }
    }

    override fun onAdBreakCompleteEvent() {
        qosPanel?.onAdBreakCompleteEvent()
    }

    override fun onAdStartedEvent(currentSequence: Int, url: String) {
        if (currentAdSeq != currentSequence) {
            currentAdSeq = currentSequence
            qosPanel?.onAdStartedEvent(currentSequence, adBreakAdsCount, currentAdBreakSeq, totalAdBreaks)
        }

        // The URL is compared separately, so a new URL with an unchanged sequence still reaches
        // the panel.
        if (mediaFileUrl != url) {
            mediaFileUrl = url
            qosPanel?.onAdManifestUrlChanged(url)
        }
    }

    override fun onBitrateChanged(bitrate: Int) {
        if (bitrate != this.bitrate) {
            this.bitrate = bitrate
            qosPanel?.onBitrateChanged(bitrate)
        }
    }

    override fun onReBufferTime(reBufferTime: ReTime) {
        if (reBufferTime != this.reBufferTime) {
           this.reBufferTime = reBufferTime
            // Sent via toString rather than the time formatter used for the other durations.
            qosPanel?.onReBufferTime(reBufferTime.toString())
        }   
    }

    /**
     * Forwarded on every call without caching or comparison.
     */
    override fun onReBufferCount(bufferCount: Int) {
        qosPanel?.onReBufferCount(bufferCount)
    }

    override fun onCurrentBufferChanged(currentBuffer: Long) {
        qosPanel?.onCurrentBufferChanged(currentBuffer)
    }

    override fun onErrorCode(errorCode: Int) {
        qosPanel?.onErrorCode(errorCode)
    }

    /**
     * Only records the value; the panel is not notified.
     */
    override fun onStartTimeUpdated(startTime: ReTime) {
        if (this.startTime != startTime) {
            this.startTime = startTime
        }
    }

    override fun onCurrentTimeChanged(currentTime: ReTime) {
        if (this.currentTime != currentTime) {
            this.currentTime = currentTime
            qosPanel?.onProgramTimeChanged(currentTime.formatMillisToTimeString())
        }
        // The absolute time and distance-to-live values are pushed on every call, even when
        // currentTime itself is unchanged.
        val programDateTime = this.programDateTime?.plus(currentTime).orZero()
        qosPanel?.onAbsoluteTimeChanged(programDateTime.formatMillisToTimeString())
        // currentTime is subtracted from the duration; with no known
        // duration, orZero is applied to null.
        val distanceToLive = this.duration?.minus(currentTime).orZero()
        qosPanel?.onDistanceToLiveChanged(distanceToLive.formatMillisToTimeString())
    }

    override fun onDurationChanged(duration: ReTime) {
        if (duration != this.duration) {
            this.duration = duration
            qosPanel?.onDurationChanged(duration.formatMillisToTimeString())
        }
    }

    override fun onPidChanged(pid: String) {
        qosPanel?.onPidChanged(pid)
    }

    override fun onDeviceIpChanged(deviceIp: String) {
        qosPanel?.onDeviceIpChanged(deviceIp)
    }

    override fun onSourceUrlChanged(sourceUrl: String) {
        qosPanel?.onSourceUrlChanged(sourceUrl)
    }

    override fun onLeapChanged(eventStatus: EventStatusType) {
        qosPanel?.onLeapChanged(eventStatus.toString())
    }

    override fun onDiscontinuityCountedEvent() {
        // Pre-increment, so the first event reports 1.
        qosPanel?.onDiscontinuityCountedEvent(++discontinuityCount)
    }

    override fun onEmptyVastEvent() {
        qosPanel?.onEmptyVastEvent(0, "")
    }

    override fun onProgramDateTimeChanged(programDateTime: ReTime) {
        this.programDateTime = programDateTime
        qosPanel?.onProgramDateTimeChanged(programDateTime.formatMillisToTimeString())
    }

    
    override fun setVersion() {
        qosPanel?.updateVersion(4, 0, 43,  -1)
    }
    private fun calulateProgramDateTime() {
    }

    override fun hidePanel() {
        qosPanel?.hide()
    }
    override fun showPanel() {
        qosPanel?.show()
    }

    /**
     * Each section runs only if its sub-state is non-null, and null incoming values never clear
     * the cached ones.
     */
    override fun newState(state: AppState) {
        state.configState?.leap?.let {
            // The non-null check on it.pid means pid is non-null by the !! below.
            if (it.pid != null && pid != it.pid) {
                pid = it.pid
                onPidChanged(pid!!)
            }

            if (it.eventStatus != null && eventStatus != it.eventStatus) {
                eventStatus = it.eventStatus
                onLeapChanged(eventStatus!!)
            }
        }

        state.playerState?.let {
            // pdtStartTime is recorded without notifying the panel.
            if (pdtStartTime != it.pdtStartTime) {
                pdtStartTime = it.pdtStartTime
            }

            if (buffer != it.buffer) {
                buffer = it.buffer
                onCurrentBufferChanged(buffer)
            }
        }

        state.controllerState?.let {
            if (it.deviceIp != null && deviceIp != it.deviceIp) {
                deviceIp = it.deviceIp
                onDeviceIpChanged(deviceIp!!)
            }

            // The URL comes from the active video source, so a missing source or URL leaves the
            // cached one in place.
            val activeSourceUrl = it.activeVideoSource?.sourceUrl
            if (activeSourceUrl != null && sourceUrl != activeSourceUrl) {
                sourceUrl = activeSourceUrl
                onSourceUrlChanged(activeSourceUrl)
            }
        }
    }
}
