/*
 * Base of the debug overlay's track panels (VideoInfoView): a title line over maxEntries() text
 * lines kept in entries. Slots 0 to 3 describe the selected track of the panel's type
 * (getTrackType(): 0 video, 1 audio, as the debug event provider numbers them); subclasses write
 * the slots after those. Written from its subclass's calls: initialize, entries, redraw,
 * updateAndRedraw, title, getTrackType, maxEntries and the four-argument constructor.
 */
package com.sky.core.player.sdk.debug.view

import android.content.Context
import android.graphics.Color
import android.os.Looper
import android.util.AttributeSet
import android.widget.TextView

abstract class TrackInfoView(
    context: Context?,
    attrs: AttributeSet?,
    @Suppress("UNUSED_PARAMETER") defStyleAttr: Int,
    @Suppress("UNUSED_PARAMETER") defStyleRes: Int
) : InfoView(requireNotNull(context), attrs) {

    abstract fun title(): String

    /** 0 for video, 1 for audio: only track events of this type reach slots 0 to 3. */
    abstract fun getTrackType(): Int

    abstract fun maxEntries(): Int

    /** One text line per slot; an empty slot is not shown. */
    protected val entries: MutableList<String> = MutableList(maxEntries()) { "" }

    private val textView = TextView(context).apply { setTextColor(Color.WHITE) }

    init {
        addView(textView)
        initialize()
    }

    open fun initialize() {
        entries[0] = "Codecs: -"
        entries[1] = "Bitrate: -"
        entries[2] = "Track: -"
        entries[3] = "Properties: -"
    }

    /** Shows the title and the non-empty slots, on the main thread. */
    protected fun redraw() {
        val text = (listOf(title()) + entries.filter { it.isNotEmpty() }).joinToString("\n")
        if (Looper.myLooper() == Looper.getMainLooper()) textView.text = text else textView.post { textView.text = text }
    }

    protected fun updateAndRedraw(action: () -> Unit) {
        action()
        redraw()
    }

    override fun onTrackSelectionChanged(
        trackType: Int,
        codecs: String?,
        trackDebugString: String?,
        isSelected: Boolean,
        properties: Map<*, *>
    ) {
        if (trackType != getTrackType() || !isSelected) return
        updateAndRedraw {
            entries[0] = "Codecs: ${codecs?.takeIf { it.isNotEmpty() } ?: "-"}"
            entries[2] = "Track: ${trackDebugString ?: "-"}"
            entries[3] = "Properties: ${properties.entries.joinToString { "${it.key}=${it.value}" }}"
        }
    }

    override fun onTrackBitrateChanged(type: Int, bitrate: Int) {
        if (type != getTrackType()) return
        updateAndRedraw { entries[1] = "Bitrate: $bitrate bps" }
    }
}
