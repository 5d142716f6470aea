/*
 * Image view whose height follows its measured width by a ratio read from the ratioWidth and
 * ratioHeight attributes, each defaulting to 1, which gives a square view.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import com.cylara.R
import com.cylara.image.NBCImageView

class AspectRatioImageView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : NBCImageView(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private var aspectRatio = 1f

    init {
        context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, 0, 0).also { a ->
            setImageAspectRatio(
                a.getInt(R.styleable.AspectRatioImageView_ratioWidth, 1),
                a.getInt(R.styleable.AspectRatioImageView_ratioHeight, 1)
            )
            a.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth
        // Height is width divided by the ratio: at 16:9 and 320 px wide, 320 / 1.777… gives 180
        // px; toInt truncates any fraction.
        setMeasuredDimension(width, (width / aspectRatio).toInt())
    }

    private fun setImageAspectRatio(widthRatio: Int, heightRatio: Int) {
        // A single negative side makes the ratio negative, so the require throws during
        // construction.
        aspectRatio = widthRatio.toFloat() / heightRatio.toFloat()
        require(aspectRatio >= 0) { "Aspect ratio must be >= 0" }
    }
}
