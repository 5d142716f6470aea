/*
 * The content-rating badge drawn over the video (CoreVideoPlayer adds it on top of the player
 * view). setRatingSettings takes the ratings block of the StreamSentry configuration (margins,
 * opacity, the two image heights, how long the badge stays and whether it fades, and the base URL
 * of the rating images); setRating/setSubRating give the rating of the asset now playing, which
 * loads its large and small images through RatingImagesLoader. showRatingImage shows the large or
 * the small image (setUseLargeImage) for the configured time; hideRatingImmediate hides it at once.
 * With no rating, no image URL or no loaded image nothing is shown.
 */
package com.calrara.streamsentrycore.ratings

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.calrara.streamsentrycore.config.RatingsConfig

class RatingImage(context: Context) : ImageView(context) {

    private var settings = RatingsConfig()
    private var rating = ""
    private var subRating = ""
    private var useLargeImage = true

    /** Large then small image of the current rating, once loaded. */
    private var images: Array<Bitmap?> = arrayOf(null, null)

    private val hideRunnable = Runnable { hideRating(settings.fade_out) }

    init {
        visibility = View.GONE
        adjustViewBounds = true
    }

    fun setRatingSettings(settings: RatingsConfig) {
        this.settings = settings
        alpha = if (settings.opacity > 0f) settings.opacity else 1f
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
            topMargin = settings.margin_top
            leftMargin = settings.margin_left
        }
    }

    fun setRating(rating: String) {
        if (this.rating != rating) {
            this.rating = rating
            loadImages()
        }
    }

    fun setSubRating(subRating: String) {
        if (this.subRating != subRating) {
            this.subRating = subRating
            loadImages()
        }
    }

    fun setUseLargeImage(useLargeImage: Boolean) {
        this.useLargeImage = useLargeImage
    }

    fun showRatingImage() {
        val image = (if (useLargeImage) images[0] else images[1]) ?: return
        removeCallbacks(hideRunnable)
        animate().cancel()
        setImageBitmap(image)
        val height = if (useLargeImage) settings.image_height_large else settings.image_height_mid
        if (height > 0) layoutParams = layoutParams?.apply { this.height = height }
        alpha = if (settings.opacity > 0f) settings.opacity else 1f
        visibility = View.VISIBLE
        if (settings.ttl > 0) postDelayed(hideRunnable, settings.ttl * 1000L)
    }

    fun hideRatingImmediate() = hideRating(fade = false)

    private fun hideRating(fade: Boolean) {
        removeCallbacks(hideRunnable)
        animate().cancel()
        if (fade && visibility == View.VISIBLE) {
            animate().alpha(0f).withEndAction { visibility = View.GONE }
        } else {
            visibility = View.GONE
        }
    }

    /** The images of a rating sit under the configured base URL, named by rating and sub-rating. */
    private fun imageUrl(size: String): String? {
        val base = settings.rating_url?.takeIf { it.isNotBlank() } ?: return null
        if (rating.isEmpty()) return null
        return Uri.parse(base).buildUpon()
            .appendQueryParameter("rating", rating)
            .appendQueryParameter("subrating", subRating)
            .appendQueryParameter("size", size)
            .build().toString()
    }

    private fun loadImages() {
        images = arrayOf(null, null)
        val large = imageUrl("large") ?: return
        val small = imageUrl("mid") ?: return
        val requested = rating to subRating
        RatingImagesLoader(context, large, small, object : RatingImagesLoader.CompletionListener {
            override fun onSuccess(imageResults: Array<Bitmap?>) {
                if (requested == rating to subRating) images = imageResults
            }

            override fun onFailure(errorMsg: String) = Unit
        }).load()
    }
}
