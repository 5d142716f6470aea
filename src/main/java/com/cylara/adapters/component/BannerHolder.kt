/*
 * Binds a banner module into its tile: a subheader, a header that may carry a colored label
 * prefix, styling from a theme style, and a click that posts a route event. The style is chosen
 * once, at construction, from whether the module has a target item, while the spannable header is
 * rebuilt on every bind.
 */
package com.cylara.adapters.component

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.databinding.TileBannerModuleBinding
import com.cylara.injection.AppModule
import com.cylara.model.modules.BannerModule
import com.cylara.utils.ColorUtils

class BannerHolder(
    private val module: BannerModule
) : ComponentItem(module.id.hashCode().toLong(), 0L, R.layout.tile_banner_module), ComponentBinding {

    /**
     * Banners without a target item get the disabled style, and their click listener posts
     * nothing.
     */
    private val resourceId = if (module.item == null) R.style.BannerDisabled else R.style.BannerClickable

    override fun bind(view: View) {
        with(TileBannerModuleBinding.bind(view)) {
            subHeader.text = module.subHeader
            // Each style attribute is applied only when it is present, so unset attributes keep
            // the layout's own values.
            val style = TextStyle(resourceId)
            itemviewText.apply {
                text = getHeaderSpannableBuilder(module)
                style.color?.let { color -> setTextColor(color.toInt()) }
                // The background color goes on the tile root, not on the text view.
                style.backgroundColor?.let { color ->
                    root.setBackgroundColor(color.toInt())
                }
                style.textSize?.let { fontSize -> setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize.toFloat()) }
                style.typeface?.let { typeface -> this.typeface = typeface }
                setOnClickListener { module.item?.let { AppModule.eventBus.post(MainActivity.RouteContentItemEvent(it)) } }
            }
        }
    }

    private fun getHeaderSpannableBuilder(module: BannerModule): SpannableStringBuilder {
        val headerSpannableBuilder = SpannableStringBuilder()
        // With a label, the header reads like "Update / Headline", and only "Update / " carries
        // the priority color and label appearance; with no label, it is the header alone.
        module.label?.let { label ->
            val labelSpannable = SpannableString("$label / ")
            // A null breaking flag is treated as not breaking.
            val priorityColor = ColorUtils.getHighlightedColor(module.breaking == true)
            labelSpannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        AppModule.context,
                        priorityColor
                    )
                ), 0, labelSpannable.length, 0
            )
            labelSpannable.setSpan(
                TextAppearanceSpan(AppModule.context, R.style.BannerLabel),
                0,
                labelSpannable.length,
                0
            )
            headerSpannableBuilder.append(labelSpannable)
        }
        headerSpannableBuilder.append(module.header)
        return headerSpannableBuilder
    }

}
