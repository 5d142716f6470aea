/*
 * Binds an optional drawable and background color into an ImageView. It can hide the view when
 * there is no drawable, and it can swap or clear the image later through the last bound view.
 */
package com.cylara.adapters.component

import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import com.cylara.R
import com.cylara.views.setGone

class DrawableComponent(
    @DrawableRes private var drawableId: Int?,
    @ColorInt private val backgroundColor: Int? = null,
    private val hideIfEmpty: Boolean = false,
    @IdRes viewId: Int = R.id.itemview_icon
) : Component<ImageView>(viewId, ImageView::class.java) {

    /**
     * Holds the view from the most recent onBind, so setImageView and clearImageView can update it
     * directly. It stays null until the first bind.
     */
    private var imageView: ImageView? = null

    override fun onBind(view: ImageView) {
        imageView = view
        drawableId?.let {
            // A non-null id of 0 or less hides the view only when hideIfEmpty is set. With a null
            // id, the elvis branch below hides the view in that same case.
            view.setGone(hideIfEmpty && (drawableId ?: 0) <= 0)
            backgroundColor?.let { color -> view.setBackgroundColor(color) }
            view.setImageResource(it)
        } ?: view.setGone(hideIfEmpty)
    }

    fun setImageView(@DrawableRes resId: Int) {
        imageView?.setImageResource(resId)
        // Storing the id as well means a later onBind shows this image again, not the one passed
        // to the constructor.
        drawableId = resId
    }

    fun clearImageView() {
        imageView?.setImageResource(0)
        drawableId = 0
    }
}
