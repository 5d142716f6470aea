/*
 * Shows a video debug panel as labelled text lines that player callbacks write into slots 4 to 11
 * of the inherited entries list. The size, frame rate, frame-drop and duration callbacks make
 * their change inside updateAndRedraw. The cap, speed and live-edge callbacks only write their
 * slot. Min and max caps each share one slot between a resolution form and a bitrate form, so
 * whichever callback ran last decides the text.
 */
package com.sky.core.player.sdk.debug.view

import android.content.Context
import android.util.AttributeSet
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class VideoInfoView : TrackInfoView {

    /**
     * Fills the resolution, frame rate, dropped frames and duration lines with placeholders before
     * the first redraw. Speed, live edge and the caps stay unset until their callbacks fire.
     */
    override fun initialize() {
        super.initialize()
        updateResolution("-")
        updateFrameRate("-")
        updateFramesDropped("0")
        updateDuration("-")
        redraw()
    }

    /**
     * Running total, because each callback passes a count that is added on, not a total: calls
     * with 3 and then 2 show 5.
     */
    private var totalDroppedFramesCount: Int = 0

    /**
     * Width 1920 and height 1080 give "1920x1080". A null or non-positive width with height 720
     * gives "height ≤ 720". A height of 0 or less gives null, and the caller then keeps the line
     * it already had.
     */
    private fun formatVideoResolution(
        videoWidth: Int?,
        videoHeight: Int
    ): String? {
        return when {
            videoWidth != null && videoWidth > 0 && videoHeight > 0 -> "${videoWidth}x$videoHeight"
            videoHeight > 0 -> "height \u2264 $videoHeight"
            else -> null
        }
    }

    /**
     * Builds the formatter on every call. The UK symbols fix the locale, and the grouping
     * character is swapped for an underscore, so 1234567 becomes "1_234_567".
     */
    private fun readableString(value: Int): String {
        val formatSymbols = DecimalFormatSymbols(Locale.UK)
        formatSymbols.groupingSeparator = '_'
        val decimalFormat = DecimalFormat("#,###", formatSymbols)
        decimalFormat.groupingSize = 3
        decimalFormat.isGroupingUsed = true
        return decimalFormat.format(value)
    }

    private fun updateResolution(resolution: String) {
        entries[4] = "Resolution: $resolution"
    }

    private fun updateFrameRate(frameRate: String) {
        entries[5] = "Frame Rate: $frameRate"
    }

    private fun updateFramesDropped(value: String) {
        entries[6] = "Frames Dropped: $value"
    }

    private fun updateDuration(minutesSeconds: String) {
        entries[7] = "Duration: $minutesSeconds"
    }

    private fun updatePlaybackSpeed(value: String) {
        entries[8] = "Playback speed: $value"
    }

    private fun updateLiveEdgeDelta(value: String) {
        entries[9] = "Live edge delta: ${value}ms"
    }

    /**
     * A null result from formatVideoResolution skips the write, so an unusable height keeps the
     * earlier Min Cap text.
     */
    private fun updateMinVideoResolutionCap(videoWidth: Int?, videoHeight: Int) {
        formatVideoResolution(videoWidth, videoHeight)
            ?.let { value ->
                entries[10] = "Min Cap: $value"
            }
    }

    /**
     * Writes the same slot as the resolution form of the min cap and replaces it.
     */
    private fun updateMinVideoBitrateCap(bitrate: String) {
        entries[10] = "Min Cap: $bitrate bps"
    }

    private fun updateMaxVideoResolutionCap(videoWidth: Int?, videoHeight: Int) {
        formatVideoResolution(videoWidth, videoHeight)
            ?.let { value ->
                entries[11] = "Max Cap: $value"
            }
    }

    /**
     * With 3000000 and 8000000 this shows "Max Cap: 3_000_000 of 8_000_000 bps".
     */
    private fun updateMaxVideoBitrateCap(availableBps: Int, bitrateBps: Int) {
        entries[11] = "Max Cap: ${readableString(availableBps)} of ${readableString(bitrateBps)} bps"
    }

    override fun title(): String = "VIDEO"

    override fun getTrackType(): Int = 0

    /**
     * Twelve slots cover indices 0 to 11, and 11 is the highest index any update method writes.
     */
    override fun maxEntries(): Int = 12

    /**
     * The shorter constructors pass 0 for each missing style argument down to the four-argument
     * one.
     */
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onLiveEdgeDeltaChanged(deltaMs: Long) {
        updateLiveEdgeDelta(deltaMs.toString())
    }

    override fun onMaxVideoBitrateCapChanged(availableBitrateBps: Int?, bitrateBps: Int?) {
        // Both values are needed for the "x of y" text, so if either is null the previous Max Cap
        // line stays.
        if (availableBitrateBps != null && bitrateBps != null)
            updateMaxVideoBitrateCap(availableBitrateBps, bitrateBps)
    }

    override fun onMaxVideoResolutionCapChanged(widthPx: Int?, heightPx: Int) {
        updateMaxVideoResolutionCap(widthPx, heightPx)
    }

    override fun onMinVideoBitrateCapChanged(bitrateBps: Int?) {
        // A null bitrate still writes the line, as "Min Cap: - bps".
        updateMinVideoBitrateCap(bitrateBps?.let { readableString(it) } ?: "-")
    }

    override fun onMinVideoResolutionCapChanged(widthPx: Int?, heightPx: Int) {
        updateMinVideoResolutionCap(widthPx, heightPx)
    }

    override fun onPlaybackSpeedChanged(speed: Float) {
        updatePlaybackSpeed("${speed}x")
    }

    override fun onVideoDurationChanged(duration: Long) {
        updateAndRedraw(
            {
                // duration is in milliseconds; shown as minutes:seconds
                val totalSeconds = duration / 1000
                // Minutes are not wrapped into hours: 125000 ms gives 125 s and "2:05", while
                // 3725000 ms gives "62:05".
                updateDuration(String.format("%d:%02d", totalSeconds / 60, totalSeconds % 60))
            }
        )
    }

    override fun onVideoFramesDroppedChanged(frames: Int) {
        updateAndRedraw(
            action = {
                totalDroppedFramesCount += frames
                updateFramesDropped(totalDroppedFramesCount.toString())
            }
        )
    }

    override fun onVideoFramesPerSecondChanged(fps: Float) {
        updateAndRedraw(
            {
                // Always two decimals, so 25f shows "25.00" and 29.97f shows "29.97".
                val fpsString = String.format("%.2f", fps)
                updateFrameRate(fpsString)
            }
        )
    }

    override fun onVideoSizeChanged(width: Int, height: Int, pixelRatio: Float) {
        updateAndRedraw(
            {
                // The pixel ratio gets one decimal, so 1920, 1080 and 1f show "1920x1080 (1.0)".
                val pixelRatioResult = String.format("%.1f", pixelRatio)
                updateResolution("${width}x${height} ($pixelRatioResult)")
            }
        )
    }
}
