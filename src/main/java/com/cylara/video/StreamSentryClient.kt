/*
 * Builds one-line text descriptions of a view group and its direct children for player view
 * summaries, giving each view's pixel size, whether it is shown, and its visibility as a name.
 */
package com.cylara.video

import android.view.View
import android.view.ViewGroup

/** Visibility label used in player view summaries. */
private fun View.visibilityName(): String = when (visibility) {
    // Any value other than these three constants is printed as its raw integer.
    View.VISIBLE -> "VISIBLE"
    View.INVISIBLE -> "INVISIBLE"
    View.GONE -> "GONE"
    else -> visibility.toString()
}

/**
 * Produces a single-line summary of a player view host (geometry, visibility, and each direct
 * child's surface state). */
internal fun ViewGroup.playerViewSummary(): String {
    // A host with no children yields none. Otherwise each child becomes
    // #index:ClassName:WxH:shown=…:visibility=…, and these are joined with commas inside brackets,
    // e.g. [#0:SurfaceView:1920x1080:shown=true:visibility=VISIBLE].
    val childSummary = if (childCount == 0) {
        "none"
    } else {
        (0 until childCount).joinToString(prefix = "[", postfix = "]") { index ->
            val child = getChildAt(index)
            "#$index:${child.javaClass.simpleName}:${child.width}x${child.height}:shown=${child.isShown}:" +
                "visibility=${child.visibilityName()}"
        }
    }
    return "host=${width}x${height}:shown=${isShown}:visibility=${visibilityName()}:" +
        "children=${childCount}:$childSummary"
}
