/*
 * Builds a Glide request that loads an ImageView through an ImageDataModel wrapper rather than the
 * plain url string. Transforms and animations are turned off, and the placeholder, fallback and
 * transform come from createRequestOptions. If that load fails, the listener posts a second load
 * of the raw url string into the same view. The caller still has to start the returned builder.
 */
package com.cylara.image

import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

fun glideRequest(view: ImageView, imageUrl: String?, @DrawableRes placeholder: Int? = null, @DrawableRes fallback: Int? = null, transform: BitmapTransformation? = null): RequestBuilder<Drawable> {
        // The view is put into the options under NBCImageUrlLoader.IMAGE_VIEW; the retry builds
        // its options without it.
        val options = createRequestOptions(placeholder, fallback, transform).set(NBCImageUrlLoader.IMAGE_VIEW, view)
        val builder = Glide.with(view.context)
            .load(ImageDataModel(imageUrl))
            .dontTransform()
            .dontAnimate()
            .apply(options)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    e?.printStackTrace()

                    // The failed request is captured now so the posted retry can tell whether the
                    // view has moved on to another load.
                    val failedRequest = target.request
                    // retry with the raw url
                    view.post {
                        // Skip the retry if there was no request or the target now holds a
                        // different one, so a stale fallback never overwrites a newer image.
                        if (failedRequest == null || target.request !== failedRequest) return@post
                        val options = createRequestOptions(placeholder, fallback, transform)

                        Glide.with(view.context)
                            .load(imageUrl)
                            .dontTransform()
                            .dontAnimate()
                            .apply(options)
                            .into(view)
                    }
                    // Returning false leaves the failure to Glide's normal handling on the target.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,

                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean { return false
                }
            })
        return builder
    }

fun createRequestOptions(@DrawableRes placeholder: Int?, @DrawableRes fallback: Int?, transform: BitmapTransformation?): RequestOptions{
    return RequestOptions().apply{
        // Each setting is applied only when non-null, so absent ones keep Glide's defaults.
        placeholder?.let { placeholder(it) }
        transform?.let { transform(it)}
        fallback?.let { fallback(it) }
    }
}
