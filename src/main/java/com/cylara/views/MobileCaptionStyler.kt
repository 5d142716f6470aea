/*
 * Styles a caption TextView from the system captioning preferences. setupCaptionStyle registers a
 * CaptioningManager listener so that font-scale and user-style changes are applied as they happen.
 * It then applies the current values once. The background color starts as the caption_bg app
 * color.
 */
package com.cylara.views

import android.content.Context
import android.view.View
import android.view.accessibility.CaptioningManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.video.captions.CaptionStyler

class MobileCaptionStyler : CaptionStyler {

  override var backgroundColor: Int = ContextCompat.getColor(AppModule.context, R.color.caption_bg)

  fun setupCaptionStyle(captionView: TextView) {

    val captioningManager = AppModule.context.getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager

    val listener = object : CaptioningManager.CaptioningChangeListener() {
          override fun onFontScaleChanged(fontScale: Float) {
            setCaptionFontScale(captionView, fontScale)
          }

          override fun onUserStyleChanged(userStyle: CaptioningManager.CaptionStyle) {
            setCaptionStyle(captionView, userStyle)
          }
        }

    if (captionView.isAttachedToWindow) {
      captioningManager.addCaptioningChangeListener(listener)
    }
    captionView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
      override fun onViewAttachedToWindow(v: View) {
        captioningManager.addCaptioningChangeListener(listener)
        setCaptionFontScale(captionView, captioningManager.fontScale)
        setCaptionStyle(captionView, captioningManager.userStyle)
      }

      override fun onViewDetachedFromWindow(v: View) {
        captioningManager.removeCaptioningChangeListener(listener)
      }
    })

    // The listener fires only on later changes, so the current settings are applied here directly.
    setCaptionFontScale(captionView, captioningManager.fontScale)

    val captionStyle = captioningManager.userStyle
    setCaptionStyle(captionView, captionStyle)
  }
}
