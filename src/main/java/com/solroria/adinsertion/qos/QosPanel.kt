/*
 * A FrameLayout overlay that shows playback quality and ad-insertion statistics as text rows.
 * initDisplay must run first: it inflates the qos_panel layout into this view and seeds each row
 * with a starting value. After that, each event method overwrites one to three rows through
 * updateDisplay, which fills a string resource pattern with MessageFormat. Rows keep their last
 * text until written again.
 */
package com.solroria.adinsertion.qos

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.solroria.adinsertion.exoplayeradapter.R
import java.text.MessageFormat

class QosPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {
    // Rows of the inflated qos_panel layout (were Kotlin synthetic view accessors).
    private val qos_programTimestamp: TextView get() = findViewById(R.id.qos_programTimestamp)
    private val qos_absoluteTimestamp: TextView get() = findViewById(R.id.qos_absoluteTimestamp)
    private val qos_duration: TextView get() = findViewById(R.id.qos_duration)
    private val qos_pid: TextView get() = findViewById(R.id.qos_pid)
    private val qos_manifestUrl: TextView get() = findViewById(R.id.qos_manifestUrl)
    private val qos_programDateTime: TextView get() = findViewById(R.id.qos_programDateTime)
    private val qos_rebufferCount: TextView get() = findViewById(R.id.qos_rebufferCount)
    private val qos_bufferTime: TextView get() = findViewById(R.id.qos_bufferTime)
    private val qos_vast_triggered_count: TextView get() = findViewById(R.id.qos_vast_triggered_count)
    private val qos_ad_url: TextView get() = findViewById(R.id.qos_ad_url)
    private val qos_ad_count: TextView get() = findViewById(R.id.qos_ad_count)
    private val qos_discontinuityCount: TextView get() = findViewById(R.id.qos_discontinuityCount)
    private val qos_discontinuityReason: TextView get() = findViewById(R.id.qos_discontinuityReason)
    private val qos_isPlayingAd: TextView get() = findViewById(R.id.qos_isPlayingAd)
    private val qos_lastErrorCode: TextView get() = findViewById(R.id.qos_lastErrorCode)
    private val qos_eventStatus: TextView get() = findViewById(R.id.qos_eventStatus)
    private val qos_version: TextView get() = findViewById(R.id.qos_version)
    private val qos_segments: TextView get() = findViewById(R.id.qos_segments)
    private val qos_bitrate: TextView get() = findViewById(R.id.qos_bitrate)
    private val qos_currentBuffer: TextView get() = findViewById(R.id.qos_currentBuffer)
    private val qos_deviceIP: TextView get() = findViewById(R.id.qos_deviceIP)
    private val qos_liveDistance: TextView get() = findViewById(R.id.qos_liveDistance)

    /**
     * Inflating with this as root attaches the rows as children, so the row accessors resolve only
     * after this call. The bitrate, current buffer, device IP and live distance rows are not
     * seeded here and are first written by their own events.
     */
    fun initDisplay() {
        val li = LayoutInflater.from(context)
        li.inflate(R.layout.qos_panel, this)
        val missing = resources.getString(R.string.qos_missing)

        updateDisplay(qos_programTimestamp, R.string.qos_programTimestamp, 0)
        updateDisplay(qos_absoluteTimestamp, R.string.qos_absoluteTimestamp, 0)
        updateDisplay(qos_duration, R.string.qos_duration, 0)
        updateDisplay(qos_pid, R.string.qos_pid, missing)
        updateDisplay(qos_manifestUrl, R.string.qos_manifestUrl, missing)
        updateDisplay(qos_programDateTime, R.string.qos_programDateTime, missing)

        updateDisplay(qos_rebufferCount, R.string.qos_rebufferCount, 0)
        updateDisplay(qos_bufferTime, R.string.qos_bufferTime, 0)

        // Two arguments fill the triggered count and error placeholders that onEmptyVastEvent
        // later rewrites.
        updateDisplay(qos_vast_triggered_count, R.string.qos_vast_triggered_count, "0", "N/A")

        updateDisplay(qos_ad_url, R.string.qos_adUrl, "N/A")
        updateDisplay(qos_ad_count, R.string.qos_ad_count, "N/A", "N/A")
        updateDisplay(qos_discontinuityCount, R.string.qos_discontinuityCount, 0)
        updateDisplay(qos_discontinuityReason, R.string.qos_discontinuityReason, "---")
        updateDisplay(qos_isPlayingAd, R.string.qos_isPlayingAd, "---")
        updateDisplay(qos_lastErrorCode, R.string.qos_lastErrorCode, "---")
        updateDisplay(qos_eventStatus, R.string.qos_eventStatus, "---")
        // Four empty strings leave the version row blank until updateVersion supplies the real
        // numbers.
        updateDisplay(qos_version, R.string.qos_version, "", "", "", "")
        updateDisplay(qos_segments, R.string.qos_segments, missing)
    }

    fun onAdBreakStartedEvent(
        currentAdSeq: Int,
        adBreakAdsCount: Int,
        currentAdBreakSeq: Int,
        totalAdBreaks: Int
    ) {
        updateDisplay(
            qos_ad_count, R.string.qos_ad_count,
            currentAdSeq, adBreakAdsCount,
            currentAdBreakSeq, totalAdBreaks
        )
        updateDisplay(qos_segments, R.string.qos_segments, totalAdBreaks)
        updateDisplay(qos_isPlayingAd, R.string.qos_isPlayingAd, true)
    }

    /**
     * Restores the ad rows to their seeded values so that details from the finished break are not
     * left on screen.
     */
    fun onAdBreakCompleteEvent() {
        updateDisplay(qos_ad_count, R.string.qos_ad_count, "N/A", "N/A")
        updateDisplay(qos_ad_url, R.string.qos_adUrl, "N/A")
        updateDisplay(qos_isPlayingAd, R.string.qos_isPlayingAd, false)
    }

    /**
     * Unlike a break start, this touches only the ad counter row, and the playing-ad flag keeps
     * the value the break set.
     */
    fun onAdStartedEvent(
        currentAdSeq: Int,
        adBreakAdsCount: Int,
        currentAdBreakSeq: Int,
        totalAdBreaks: Int
    ) {
        updateDisplay(
            qos_ad_count, R.string.qos_ad_count,
            currentAdSeq,
            adBreakAdsCount,
            currentAdBreakSeq,
            totalAdBreaks
        )
    }

    fun onAdManifestUrlChanged(adManifestUrl: String) {
        updateDisplay(qos_ad_url, R.string.qos_adUrl, adManifestUrl)
    }

    fun onBitrateChanged(bitrate: Int) {
        updateDisplay(qos_bitrate, R.string.qos_bitrate, bitrate)
    }

    fun onReBufferTime(timeBuffering: String) {
        updateDisplay(qos_bufferTime, R.string.qos_bufferTime, timeBuffering)
    }

    fun onReBufferCount(bufferCount: Int) {
        updateDisplay(qos_rebufferCount, R.string.qos_rebufferCount, bufferCount)
    }

    fun onCurrentBufferChanged(currentBuffer: Long) {
        updateDisplay(qos_currentBuffer, R.string.qos_currentBuffer, currentBuffer)
    }

    fun onDurationChanged(duration: String) {
        updateDisplay(qos_duration, R.string.qos_duration, duration)
    }

    fun onPidChanged(pid: String) {
        updateDisplay(qos_pid, R.string.qos_pid, pid)
    }

    fun onDeviceIpChanged(deviceIp: String) {
        updateDisplay(qos_deviceIP, R.string.qos_deviceIP, deviceIp)
    }

    fun onAbsoluteTimeChanged(absoluteTime: String) {
        updateDisplay(qos_absoluteTimestamp, R.string.qos_absoluteTimestamp, absoluteTime)
    }

    fun onDistanceToLiveChanged(distanceToLive: String) {
        updateDisplay(qos_liveDistance, R.string.qos_liveDistance, distanceToLive)
    }

    /**
     * Writes the stream manifest row, not the ad URL row that onAdManifestUrlChanged writes.
     */
    fun onSourceUrlChanged(adManifestUrl: String) {
        updateDisplay(qos_manifestUrl, R.string.qos_manifestUrl, adManifestUrl)
    }

    fun onLeapChanged(eventStatus: String) {
        updateDisplay(qos_eventStatus, R.string.qos_eventStatus, eventStatus)
    }

    fun onDiscontinuityCountedEvent(discontinuityCount: Int) {
        // The count is passed as a string, so a plain {0} placeholder prints it without grouping:
        // 1500 shows as 1500, whereas an Int in an English locale would show as 1,500. The reason
        // row is always set to Internal.
        updateDisplay(qos_discontinuityCount, R.string.qos_discontinuityCount, "" + discontinuityCount)
        updateDisplay(qos_discontinuityReason, R.string.qos_discontinuityReason, "Internal")
    }

    fun onEmptyVastEvent(emptyVastCount: Int, error: String) {
        updateDisplay(qos_vast_triggered_count, R.string.qos_vast_triggered_count, emptyVastCount, error)
    }

    fun updateVersion(versionMajor: Int, versionMinor: Int, versionPatch: Int, buildNumber: Int) {
        updateDisplay(
            qos_version, R.string.qos_version,
            versionMajor, versionMinor, versionPatch, buildNumber
        )
    }

    fun onProgramDateTimeChanged(programDateTime: String) {
        updateDisplay(qos_programDateTime, R.string.qos_programDateTime, programDateTime)
    }

    fun onProgramTimeChanged(programTimeStamp: String) {
        updateDisplay(qos_programTimestamp, R.string.qos_programTimestamp, programTimeStamp)
    }

    fun onErrorCode(errorCode: Int) {
        updateDisplay(qos_lastErrorCode, R.string.qos_lastErrorCode, errorCode)
    }

    private fun updateDisplay(view: TextView, stringId: Int, vararg args: Any?) {
        // Any failure, such as a missing resource or a bad pattern, is swallowed, and the row
        // keeps its previous text.
        try {
            val strFormat = resources.getString(stringId)
            // The vararg array becomes MessageFormat's argument array, so args[0] fills {0},
            // args[1] fills {1} and so on. Numbers get locale formatting and Booleans print as
            // true or false. Extra arguments are ignored, and a placeholder with no matching
            // argument is printed literally, for example {2}.
            val tmpStr = MessageFormat(strFormat).format(args)
            view.text = tmpStr
        } catch (ignored: Throwable) {
        }
    }

    fun hide() {
        // GONE also removes the panel from layout, and its row text is kept for the next show.
        this.visibility = View.GONE
    }

    fun show() {
        this.visibility = View.VISIBLE
    }
}
