/*
 * Extends FreewheelAdView with a play/pause overlay that follows the ad manager's playing state:
 * play and pause run the base behaviour, then refresh the icon. The icon is cleared while playing
 * and shows the play drawable otherwise. Taps on the visit-ad button go to the ad manager, and
 * taps on the overlay call togglePlayPause.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import com.cylara.R
import rx.Subscription

/**
 * Mobile specific Freewheel View implementation.
 */
class MobileFreewheelAdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FreewheelAdView(context, attrs, defStyle) {

    private var lifecycleSubscription: Subscription? = null

    override fun play() {
        super.play()
        updatePlayPause()
    }

    override fun pause() {
        super.pause()
        updatePlayPause()
    }

    /**
     * Call this with the next [play] or [pause] call.
     */
    override fun updatePlayPause() {
        // With no ad manager the icon is left as it was.
        adManager?.let {
            if (it.isPlaying) {
                binding.playPause.setImageDrawable(null)
            } else {
                binding.playPause.setImageResource(R.drawable.btn_play)
            }
        }
    }

    fun removePlayBtn() {
        binding.playPause.setImageDrawable(null)
    }

    override fun onDestroy() {
        lifecycleSubscription?.unsubscribe()
        super.onDestroy()
    }

    init {
        binding.visitAdButton.setOnClickListener {
            adManager?.visitAd()
        }
        binding.playPause.setOnClickListener {
            togglePlayPause()
        }
    }
}
