package com.cylara.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * The "UPDATED hh:mm" chip grows out of a 1 px width and folds back: it shows when the expand
 * starts and hides when the collapse ends, unless the fragment's view is gone by then.
 */
class LastUpdateExpandListener(private val fragment: BaseFrontFragment<*>, private val view: View) :
    AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        if (fragment.view != null) view.visibility = View.VISIBLE
    }
}

class LastUpdateCollapseListener(private val fragment: BaseFrontFragment<*>, private val view: View) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        if (fragment.view != null) view.visibility = View.INVISIBLE
    }
}
