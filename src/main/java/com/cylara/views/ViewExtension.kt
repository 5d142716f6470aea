/*
 * Adds view helpers that switch visibility from a boolean, and a helper that duplicates layout
 * parameters for the common layout types.
 */
package com.cylara.views

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout

fun View.setGone(gone: Boolean) {
    // GONE removes the view from layout, unlike INVISIBLE below, which keeps its space.
    this.visibility = if (gone) View.GONE else View.VISIBLE
}

fun View.setInvisible(invisible: Boolean) {
    this.visibility = if (invisible) View.INVISIBLE else View.VISIBLE
}

/**
 * Each branch uses that type's copy constructor, so the result is typed as nullable
 * ViewGroup.MarginLayoutParams. Any other params type returns null, and callers must handle that
 * case.
 */
fun ViewGroup.LayoutParams.copy() =
    when (this) {
        is CoordinatorLayout.LayoutParams -> CoordinatorLayout.LayoutParams(this)
        is ConstraintLayout.LayoutParams -> ConstraintLayout.LayoutParams(this)
        is LinearLayout.LayoutParams -> LinearLayout.LayoutParams(this)
        is FrameLayout.LayoutParams -> FrameLayout.LayoutParams(this)
        is RelativeLayout.LayoutParams -> RelativeLayout.LayoutParams(this)
        else -> null
    }
