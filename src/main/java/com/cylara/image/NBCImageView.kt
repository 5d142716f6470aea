/*
 * A custom image view that reads its target size, AIMS mode and Cloudinary crop from XML
 * attributes and loads images with Glide through setImage. setImage either hands the URI,
 * placeholder and fallback to glideRequest along with this view, or builds a plain untransformed
 * Glide request. On failure, that request's listener either shows the fallback drawable or calls
 * the caller's error callback. Both branches run inside safely and end in the same into(this)
 * call.
 */
package com.cylara.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.cylara.R
import com.cylara.image.AIMSDataModel.AIMSMode
import com.cylara.image.CloudinaryDataModel.CloudinaryCrop
import com.cylara.utils.safely

open class NBCImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatImageView(context, attrs, defStyle) {
    // config
    @Suppress("MemberVisibilityCanBePrivate")
    var imageWidth = 0

    @Suppress("MemberVisibilityCanBePrivate")
    var imageHeight = 0

    var aimsMode = AIMSMode.SMART_T_CROP

    var cloudinaryCrop = CloudinaryCrop.FIT

    private val placeholderImage = R.drawable.image_placeholder_primary
    private val fallbackImage = R.drawable.fallback_image

    init {

        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.NBCImageView, defStyle, 0).let { typedArray ->
                imageWidth = typedArray.getDimensionPixelSize(R.styleable.NBCImageView_imageWidth, 0)
                imageHeight = typedArray.getDimensionPixelSize(R.styleable.NBCImageView_imageHeight, 0)
                // The stored int is used as an index into the enum's values, so the attribute
                // values must follow the declaration order. When the attribute is absent, the
                // current default's ordinal is passed and the default is kept.
                aimsMode = AIMSMode.values()[typedArray.getInt(R.styleable.NBCImageView_aimsMode, aimsMode.ordinal)]
                cloudinaryCrop = CloudinaryCrop.values()[typedArray.getInt(R.styleable.NBCImageView_cloudinaryCrop, cloudinaryCrop.ordinal)]
                // recycle returns the TypedArray for reuse, so it must come after every read
                // above.
                typedArray.recycle()
            }
        }

    }

    /**
     * A null placeholder or fallback selects the class defaults. errorCallback is read only on the
     * untransformed path, since the transformed path passes null in its place.
     */
    fun setImage(uri: String?, shouldTransform: Boolean = true, placeholder: Int? = null, fallback: Int? = null, errorCallback: (() -> Unit)? = null) {

        safely {
        val request = if (shouldTransform) {
            glideRequest(
                this,
                uri,
                placeholder = placeholder ?: placeholderImage,
                fallback = fallback ?: fallbackImage,
                null
            )
        } else {
            Glide.with(context)
                    .load(uri)
                    .dontTransform()
                    .placeholder(placeholder ?: placeholderImage)
                    .listener(
                        object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                e?.printStackTrace()
                                // With no callback, a fresh untransformed load of the fallback
                                // drawable is posted to the view's queue, so it starts after this
                                // failure callback returns. With a callback, the caller handles
                                // the failure and no fallback is loaded.
                                if (errorCallback == null) {
                                    post {
                                        Glide.with(context)
                                            .load(fallback ?: fallbackImage)
                                            .dontTransform()
                                            .dontAnimate()
                                            .into(this@NBCImageView)
                                    }
                                } else {
                                    errorCallback.invoke()
                                }
                                // Returning false means the listener has not consumed the failure,
                                // so Glide still notifies the target.
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Returning false lets Glide deliver the drawable to the view as
                                // usual.
                                return false
                            }
                        }
                    )
            }
            request.into(this)
        }
    }

}
