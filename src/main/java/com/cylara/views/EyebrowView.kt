/*
 * Shows a short text label beside an optional icon. Size and padding are fixed once at
 * construction from XML attributes and dimension resources, and bind then fills in content from an
 * EyebrowDataProvider. The init block has to settle overlayImage and the height before it writes
 * the child layout params. A few known English labels are shown as Spanish text.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.cylara.R
import com.cylara.databinding.EyebrowBinding
import com.cylara.utils.setPaddingSymmetric
import java.util.Locale

/**
 * A view that can be used to show eyebrows
 */
class EyebrowView(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {
  private lateinit var binding: EyebrowBinding
  /**
   * Also the starting image width, so by default the icon is square at the eyebrow height.
   */
  private var eyebrowHeight = context.resources.getDimension(R.dimen.eyebrow_height)
  private var imageWidth = eyebrowHeight
  private var iconOnly = false
  private var overlayImage = true

  init {
    binding = EyebrowBinding.inflate(LayoutInflater.from(context), this, true)
    if (attributeSet != null) {
      val arr =
          context.obtainStyledAttributes(attributeSet, R.styleable.EyebrowView)
      iconOnly = arr.getBoolean(R.styleable.EyebrowView_iconOnly, false)
      overlayImage = arr.getBoolean(R.styleable.EyebrowView_overlayImage, true)
      // The no-image dimensions are loaded before viewHeight is read, so an explicit viewHeight
      // still overrides the no-image height, while the image width keeps the no-image value.
      if (!overlayImage) {
        eyebrowHeight = context.resources.getDimension(R.dimen.eyebrow_no_image_height)
        imageWidth = context.resources.getDimension(R.dimen.eyebrow_no_image_image_width)
      }
      eyebrowHeight = arr.getDimension(R.styleable.EyebrowView_viewHeight, eyebrowHeight)
      arr.recycle()
    }
    binding.run {
      if (!overlayImage) {
        eyebrowItemDetailTextView.setPaddingSymmetric(
            R.dimen.eyebrow_no_image_text_padding_horizontal,
            R.dimen.eyebrow_no_image_text_padding_vertical
        )
      }
      // The conversion truncates, so a 23.7px dimension gives a height of 23.
      val height = eyebrowHeight.toInt()
      eyebrowItemDetailTextView.layoutParams.height = height
      contentTypeImage.layoutParams.height = height
      contentTypeImage.layoutParams.width = imageWidth.toInt()
    }
  }

  /**
   * Binds the given EyebrowDataProvider with the view
   * @param dataProvider the nullable data model provider
   */
  fun bind(dataProvider: EyebrowDataProvider?) {
    // A null provider leaves the view exactly as it was.
    dataProvider?.run {
      val textView: AppCompatTextView = binding.eyebrowItemDetailTextView
      val image: ImageView = binding.contentTypeImage
      // Matching uses an English uppercase copy, so "live" or "Live" becomes "EN VIVO" whatever
      // the device locale. Unmatched text is shown unchanged, in its original case.
      val text = when (eyebrowText.uppercase(Locale.ENGLISH)) {
        "DEVELOPING" -> {
          "Noticias en desarollo"
        }
        "BREAKING NEWS" -> {
          "Última hora"
        }
        "LIVE" -> {
          "EN VIVO"
        }
        "EXCLUSIVE" -> {
          "Exclusiva"
        }
        "SPECIAL REPORT" -> {
          "Reportaje especial"
        }
        else -> eyebrowText
      }

      // Styling applies only while the text is visible. A null color, typeface or size keeps
      // whatever the view already had, which may come from an earlier bind.
      textView.setGone(text.isEmpty() || iconOnly)
      if (text.isNotEmpty() && !iconOnly) {
        textView.text = text
        textView.setBackgroundColor(
            ContextCompat.getColor(context, textStyle.backgroundColor ?: android.R.color.white)
        )

        textStyle.color?.run {
          textView.setTextColor(ContextCompat.getColor(context, this))
        }

        textStyle.typeface?.run {
          textView.typeface = this
        }

        textStyle.textSize?.run {
          // The provider's size is read as raw pixels, not sp.
          textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.toFloat())
        }

      }

      image.setGone(iconResource == null)
      if (iconResource != null) {
        iconResource?.run {
          image.setImageResource(this)
          // The icon's accessibility description is set on the text view rather than the image.
          textView.contentDescription = contentDescription
        }

        iconColorResource
            ?.run {
               image.setBackgroundColor(this)
            }
      }
    }
  }


}
