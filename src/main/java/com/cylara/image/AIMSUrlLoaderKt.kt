/*
 * Builds a Glide request that loads an image through AIMSUrlLoader with no transform or animation,
 * and adds any given placeholder, fallback and transformation. If that load throws, the listener
 * posts a second, plain Glide load of the raw url into the same view with the same options. Both
 * callbacks return false, so Glide still does its normal error and result handling.
 */
package com.cylara.image

import android.widget.ImageView

import com.bumptech.glide.DrawableRequestBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.drawable.GlideDrawable

@Suppress("unused")
fun glideAIMSRequest(
    view:ImageView,
    imageUrl:String?,
    placeholder: Int? = null,
    fallback:Int? = null,
    transform:BitmapTransformation? = null): DrawableRequestBuilder<AIMSDataModel?> {

    val requestBuilder = Glide.with(view.context).using(AIMSUrlLoader(view)).load(AIMSDataModel(imageUrl)).dontTransform().dontAnimate()
    if (placeholder !=  null)
        requestBuilder.placeholder(placeholder)
    if (transform != null)
        requestBuilder.transform(transform)
    if (fallback != null)
        requestBuilder.fallback(fallback)
    // On failure, retry with the plain image url
    requestBuilder.listener(object : com.bumptech.glide.request.RequestListener<AIMSDataModel?,GlideDrawable> {
        override fun onException(e: Exception?, model: AIMSDataModel?, target: com.bumptech.glide.request.target.Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
            e?.printStackTrace()
            // Posting starts the retry outside the failing request's callback, on the view's
            // thread.
            view.post {

                val builder = Glide.with(view.context).load(imageUrl).dontTransform().dontAnimate()
                if (placeholder !=  null)
                    builder.placeholder(placeholder)
                if (fallback != null)
                    builder.fallback(fallback)
                if (transform != null)
                    builder.transform(transform)
                builder.into(view)

            }
            // False lets Glide show the error or fallback drawable for the first request; the
            // retry replaces it when it completes.
            return false

        }

        override fun onResourceReady(resource: GlideDrawable?, model: AIMSDataModel?, target: com.bumptech.glide.request.target.Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
            return false
        }

    })


    // The caller must still call into() on this builder; only the retry targets the view itself.
    return requestBuilder
}
