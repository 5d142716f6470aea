package com.cylara.video.captions

import android.util.TypedValue
import android.view.accessibility.CaptioningManager
import android.widget.TextView
import com.cylara.R

/**
 * Applies the system captioning preferences to a caption TextView. The font scale multiplies the
 * app's caption_font_size; the user style gives the text colour, edge (shadow) and typeface.
 * backgroundColor is the colour the captions helper paints behind the caption text; a user style
 * with its own background colour replaces it.
 */
interface CaptionStyler {
    var backgroundColor: Int

    fun setCaptionFontScale(captionView: TextView, fontScale: Float) {
        val baseSize = captionView.resources.getDimension(R.dimen.caption_font_size)
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * fontScale)
    }

    fun setCaptionStyle(captionView: TextView, captionStyle: CaptioningManager.CaptionStyle) {
        if (captionStyle.hasForegroundColor()) {
            captionView.setTextColor(captionStyle.foregroundColor)
        }
        if (captionStyle.hasBackgroundColor()) {
            backgroundColor = captionStyle.backgroundColor
        }
        if (captionStyle.hasEdgeType() && captionStyle.edgeType != CaptioningManager.CaptionStyle.EDGE_TYPE_NONE) {
            val edgeColor = if (captionStyle.hasEdgeColor()) captionStyle.edgeColor else android.graphics.Color.BLACK
            captionView.setShadowLayer(4f, 2f, 2f, edgeColor)
        } else {
            captionView.setShadowLayer(0f, 0f, 0f, 0)
        }
        captionStyle.typeface?.let { captionView.typeface = it }
    }
}
