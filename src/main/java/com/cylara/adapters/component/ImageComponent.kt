/*
 * Binds an image URL into an NBCImageView as a list component. On bind it may hide the view, then
 * hands the Glide load and the optional foreground and photo-zoom setup to a Handler post. Unbind
 * cancels any pending posts and clears the Glide request, so each bind should be paired with an
 * unbind when the view is reused. Any exception in the deferred work is reported as nonfatal and
 * not rethrown.
 */
package com.cylara.adapters.component

import android.os.Handler
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoViewAttacher
import com.cylara.R
import com.cylara.image.CircleBitmapTransform
import com.cylara.image.NBCImageView
import com.cylara.image.glideRequest
import com.cylara.injection.AppModule
import com.cylara.views.setGone

class ImageComponent(
    private val imageUrl: String?,
    private val placeholder: Int = R.drawable.image_placeholder_primary,
    private val fallback: Int = R.drawable.fallback_image,
    private val hideIfEmpty: Boolean = false,
    private val makeCircular: Boolean = false,
    private val foreground: Int = 0,
    viewId: Int = R.id.itemview_icon,
    private val usePhotoView: Boolean = false,
    private val photoViewClick: ((ImageView) -> Unit)? = null
) : Component<NBCImageView>(viewId, NBCImageView::class.java) {

    /**
     * The no-argument Handler uses the Looper of the thread that builds the component; the
     * deferred bind work runs there.
     */
    private val handler = Handler()

    override fun onBind(view: NBCImageView) {
        // The view is gone only when hideIfEmpty is set and the URL is null or ""; every other
        // case passes false.
        view.setGone(hideIfEmpty && imageUrl.isNullOrEmpty())
        // The load runs in a later message, so an onUnbind that comes first drops it before it
        // starts.
        handler.post {
            try {
                glideRequest(
                    view,
                    imageUrl = imageUrl,
                    placeholder = placeholder,
                    fallback = fallback,
                    transform = if (makeCircular) CircleBitmapTransform() else null
                ).into(view)

                // Zero means no foreground resource, and then the view's current foreground is
                // left as it is.
                if (foreground != 0) {
                    view.foreground = ContextCompat.getDrawable(view.context, foreground)
                }
                if (usePhotoView) {
                    // A tap on the photo goes to photoViewClick when one was given; with no
                    // callback the tap does nothing.
                    PhotoViewAttacher(view).setOnPhotoTapListener { imageView, _, _ ->
                        photoViewClick?.invoke(imageView)
                    }
                    // The MATRIX scale type lets the attacher drive zoom and pan through the image
                    // matrix.
                    view.scaleType = ImageView.ScaleType.MATRIX
                }
            } catch (e: Exception) {
                AppModule.crashManager.reportNonfatal(e, "ImageComponent:onBind")
            }
        }
    }

    override fun onUnbind(view: NBCImageView) {
        // A null token removes every pending callback and message on this handler, including a
        // load that has not run yet.
        handler.removeCallbacksAndMessages(null)
        Glide.with(view.context).clear(view)
    }
}
