/*
 * Adds a listener that runs a callback when an animation ends and ignores start, repeat and
 * cancel.
 */
package com.cylara.utils

import android.animation.Animator

inline fun Animator.addOnAnimationEndListener(crossinline callback: () -> Unit) {
    addListener(object : Animator.AnimatorListener {
        // Animator.cancel also calls onAnimationEnd, so the callback runs for cancelled animations
        // too.
        override fun onAnimationEnd(animation: Animator) = callback.invoke()
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {}
    })
}
