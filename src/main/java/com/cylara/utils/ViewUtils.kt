package com.cylara.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylara.views.setGone

@Suppress("UNUSED")
/**
 * Detaches view from parent
 */
fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

fun View.setPaddingTop(padding: Int) {
    setPadding(paddingLeft, padding, paddingRight, paddingBottom)
}

fun View.setPaddingSymmetric(@DimenRes horizontalPaddingRes: Int, @DimenRes verticalPaddingRes: Int) {
    val horizontalPadding = context.resources.getDimension(horizontalPaddingRes).toInt()
    val verticalPadding = context.resources.getDimension(verticalPaddingRes).toInt()

    setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
}

/**
 *  Runs an action when the view layout is done, then removes the listener
 *  (after a 500ms delay if [wait] is true)
 */
fun View.doOnGlobalLayout(wait: Boolean = false, action: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            action()

            if (wait) {
                // With wait, the listener stays registered for 500ms, so action may run again on
                // every layout in that window.
                postDelayed({ viewTreeObserver.removeOnGlobalLayoutListener(this) }, 500)
            } else
                viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    })
}

fun View.animateScale(scale: Float) {
    animate().scaleX(scale)
    animate().scaleY(scale)
}

/** The same as applyStatusBarInsetPadding(view), for callers that use the extension form. */
@JvmName("applyStatusBarInsetPaddingTo")
fun View.applyStatusBarInsetPadding() = applyStatusBarInsetPadding(this)

/** The same as applyStatusBarInsetMargin(view), for callers that use the extension form. */
@JvmName("applyStatusBarInsetMarginTo")
fun View.applyStatusBarInsetMargin() = applyStatusBarInsetMargin(this)

/**
 * Applies status bar insets to a view as top padding to avoid collisions with the status bar
 */
fun applyStatusBarInsetPadding(view: View) {
    // The listener removes itself after the first dispatch, so the top inset is added once, not on
    // every inset pass.
    ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, insets: WindowInsetsCompat ->
        val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPaddingTop(v.paddingTop + statusBarInsets.top)
        // We remove the listener once we get the insets already
        ViewCompat.setOnApplyWindowInsetsListener(view, null)
        // The insets are returned unconsumed, so children still receive them.
        insets
    }
    // Request the insets so the listener gets invoked
    ViewCompat.requestApplyInsets(view)
}

/**
 * Applies status bar insets to a view as margin to avoid collisions with the status bar
 */
fun applyStatusBarInsetMargin(view: View) {
    ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, insets: WindowInsetsCompat ->
        val lp = v.layoutParams
        val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        if (lp is ViewGroup.MarginLayoutParams) {
            // Added to the existing margin. Views without margin params are left unchanged, but
            // the listener is still removed.
            lp.topMargin += statusBarInsets.top
        }
        // We remove the listener once we get the insets already
        ViewCompat.setOnApplyWindowInsetsListener(view, null)
        insets
    }
    // Request the insets so the listener gets invoked
    ViewCompat.requestApplyInsets(view)
}

/**
 * Jumps to 1 item away from the target position before smooth
 * scrolling into its final position.
 */
fun RecyclerView.quickSmoothScrollToPosition(targetItem: Int) {
    val manager = layoutManager
    if (manager != null) {
        if (manager is LinearLayoutManager) {
            val firstVisibleItem = manager.findFirstVisibleItemPosition()
            val scrollToPosition = when {
                // Target is more than one row above: jump to the row just below it, then smooth
                // scroll the last step. For example, first visible 40 and target 10 jump to 11.
                firstVisibleItem - targetItem > 1 -> targetItem + 1
                // Target is more than one row below: jump to the row just above it. For example,
                // first visible 3 and target 20 jump to 19.
                firstVisibleItem - targetItem < -1 -> targetItem - 1
                else -> firstVisibleItem
            }

            if (scrollToPosition != firstVisibleItem) {
                manager.scrollToPosition(scrollToPosition)
            }
            // Posted so the smooth scroll starts after the jump has been laid out.
            post {
                smoothScrollToPosition(targetItem)
            }
        } else {
            smoothScrollToPosition(targetItem)
        }
    }
}

/**
 *  Jumps to the targetItem with an offset of -1500 pixels before smooth scrolling into its final position.
 */
fun RecyclerView.quickOffsetSmoothScrollToPosition(targetItem: Int) {
    val manager = layoutManager
    if (manager != null) {
        if (manager is LinearLayoutManager) {
            // The negative offset places the target 1500px past the top edge, giving the smooth
            // scroll a short fixed distance to travel.
            manager.scrollToPositionWithOffset(targetItem, -1500)
            post { smoothScrollToPosition(targetItem) }
        } else {
            smoothScrollToPosition(targetItem)
        }
    }
}

/**
 * Adds the safe top inset of the display cutout to the view's top padding
 *
 * @param view           view to adjust
 * @param replacePadding true if you want to override the paddingTop padding with the notch height
 */
fun adjustViewForScreenCutout(view: View, replacePadding: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // Only an Activity context can reach the window; any other context leaves padding
        // untouched.
        val activity: Activity = view.context as? Activity ?: return
        val cutout = activity.window.decorView.rootWindowInsets?.displayCutout
        // With no cutout the offset is 0: replacePadding then clears the top padding, otherwise
        // padding stays as is.
        val offset = cutout?.let { it.safeInsetTop } ?: 0
        if (replacePadding) {
            view.setPaddingTop(offset)
        } else {
            view.setPaddingTop(view.paddingTop + offset)
        }
    }
}

/**
 * Lets this fragment's screen draw behind the system bars. With applyNavigationBarPadding the
 * fragment's view is padded at the bottom by the navigation bar, so its content stays above it.
 */
fun Fragment.configureEdgeToEdge(applyNavigationBarPadding: Boolean = true) {
    WindowCompat.setDecorFitsSystemWindows(requireActivity().window, false)
    if (!applyNavigationBarPadding) return
    // The view does not exist yet in onCreate: the padding is set up when it is created.
    viewLifecycleOwnerLiveData.observe(this) { owner ->
        val root = view
        if (owner == null || root == null) return@observe
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
            val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottom)
            insets
        }
        ViewCompat.requestApplyInsets(root)
    }
}

/**
 * Determines if the current device has a notched display or not
 */
fun Fragment.hasDisplayCutout(): Boolean {
    val activity = activity
    if (activity != null) {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Before API 28 this is always false, as it also is when the fragment is detached or
            // the window has not been laid out yet (no root insets before its first layout pass).
            activity.window.decorView.rootWindowInsets?.displayCutout != null
        } else {
            false
        }
    } else {
        return false
    }
}

fun Context.isSystemPip(): Boolean {
    // Contexts that are not an Activity count as not in picture-in-picture.
    return (this as? Activity)?.isInPictureInPictureMode ?: false
}

fun TextView.setTextOrGone(textToSet: String?) {
    // Only null hides the view; an empty string is shown as empty text.
    if (textToSet == null) {
        setGone(true)
    } else {
        setGone(false)
        text = textToSet
    }
}

fun TextView.setTextOrGone(builder: CharSequence) {
    // Unlike the String overload, an empty sequence hides the view.
    if (builder.isEmpty()) {
        setGone(true)
    } else {
        setGone(false)
        text = builder
    }
}

/**
 * action runs only when checkNull is non-null, after the view is made visible.
 */
fun <T : Any> View.setGoneIfNullOr(checkNull: T?, action: (T) -> Unit) {
    if (checkNull == null) {
        setGone(true)
    } else {
        setGone(false)
        action(checkNull)
    }
}
