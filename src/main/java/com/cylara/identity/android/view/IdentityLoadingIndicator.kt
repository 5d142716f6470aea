package com.cylara.identity.android.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.LoadingIndicatorViewBinding

/**
 * A view for a loading indicator that displays three images with varying alpha and size.
 *
 * This class is a [FrameLayout] that contains three [ImageView]s.
 * It animates the alpha and scale of the three images to give the appearance of a loading
 * indicator. The animation is implemented using [ValueAnimator]s, which are started in the
 * constructor and stopped when the view is detached from the window.
 *
 * The view can be customized through the XML attribute `color`, which sets the color of the
 * three images.
 */
class IdentityLoadingIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val binding = LoadingIndicatorViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Setting the color tints all three images; the lazy image array lets this setter run during
     * init before the array would otherwise exist.
     */
    @ColorInt
    var color: Int = ContextCompat.getColor(context, android.R.color.white)
        set(value) {
            field = value
            loadingImages.forEach { view ->
                view.setColorFilter(value)
            }
        }

    private val loadingImages by lazy { arrayOf(binding.loadingImageViewLeft, binding.loadingImageViewMiddle, binding.loadingImageViewRight) }
    private val loadingAnimators = arrayOf(
        ValueAnimator.ofFloat(0.5f, 1f),
        ValueAnimator.ofFloat(0.5f, 1f),
        ValueAnimator.ofFloat(0.5f, 1f)
    ).onEachIndexed { index, valueAnimator ->
        valueAnimator.interpolator = LinearInterpolator()
        // Each animator runs 0.5 to 1 and back forever; start delays of 0, 150 and 300 ms stagger
        // the three dots into a wave.
        valueAnimator.duration = 500L
        valueAnimator.startDelay = index * 150L
        valueAnimator.repeatCount = ValueAnimator.INFINITE
        valueAnimator.repeatMode = ValueAnimator.REVERSE
    }

    /**
     * Animators are cancelled on detach because they repeat infinitely and would keep updating the
     * views.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        loadingAnimators.forEach { it.cancel() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        loadingAnimators.forEach { if (!it.isStarted) it.start() }
    }

    private fun setScale(view: ImageView, value: Float) {
        view.scaleX = value
        view.scaleY = value
    }

    init {
        val loadingImageViews = arrayOf(binding.loadingImageViewLeft, binding.loadingImageViewMiddle, binding.loadingImageViewRight)

        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.IdentityLoadingIndicator,
            0, 0
        ).apply {
            try {
                color = getColor(R.styleable.IdentityLoadingIndicator_color, color)
            } finally {
                recycle()
            }
        }

        // Setup Animations
        loadingAnimators.zip(loadingImageViews).forEach { (valueAnimator, loadingImage) ->
            valueAnimator.addUpdateListener {
                val newAlpha = (it.animatedValue as Float)
                loadingImage.alpha = newAlpha

                // Scale follows alpha: 0.5 gives (8 + 2) / 12 ≈ 0.83 and 1 gives 12 / 12 = 1.
                val scale = (8 + newAlpha * 4) / 12
                setScale(loadingImage, scale)
            }
            // Animations start in the constructor, so the indicator animates even while hidden.
            valueAnimator.start()
        }
    }
}
