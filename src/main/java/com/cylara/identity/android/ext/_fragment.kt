package com.cylara.identity.android.ext

import android.content.Context
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.cylara.identity.android.activity.IdentityActivity
import com.cylara.identity.android.fragments.nav.NavScreen
import com.cylara.identity.android.integration.CloseOrigin
import com.cylara.identity.android.integration.IdentityArgs

fun Fragment.close(closedBy: CloseOrigin) {
    // Does nothing when the fragment is detached from its activity.
    when (val activity = activity ?: return) {
        is IdentityActivity -> activity.animateOut(closedBy)
        else -> activity.finish()
    }
}

fun Fragment.goBack() {
    try {
        // Prefer the NavController; without one, fall back to the parent fragment manager
        val handledByNavController = findNavController().popBackStack()
        if (!handledByNavController) {
            close(CloseOrigin.BACK_BUTTON)
        }
    } catch (ex: IllegalStateException) {
        val handledByParentFragmentManager = parentFragmentManager.popBackStackImmediate()
        if (!handledByParentFragmentManager) {
            close(CloseOrigin.BACK_BUTTON)
        }
    }
}

fun Fragment.setIdentityArgs(args: IdentityArgs) {
    // Has no effect when the fragment has no arguments bundle yet.
    arguments?.putParcelable("IDENTITY_ARGS", args)
}

/**
 * Falls back to default IdentityArgs when no arguments or no stored value exist.
 */
fun Fragment.getIdentityArgs() = arguments?.getParcelable<IdentityArgs>("IDENTITY_ARGS")
        ?: IdentityArgs()

fun Fragment.hideSoftInput() {
    ((activity?.currentFocus) ?: View(activity)).hideSoftInput()
}

fun View.hideSoftInput() {
    val inputManager = context
        .getSystemService(Context.INPUT_METHOD_SERVICE)
        as? InputMethodManager
        ?: return
    inputManager.hideSoftInputFromWindow(this.windowToken, 0)
}

/**
 * Use this to ensure that safe to execute a navigation controller operation
 * bound to a particular fragment. It will do nothing if the current fragment is not
 * the current visible one
 * @param block The block of code to run if navController can be safely used
 * @see NavScreen
 */
inline fun Fragment.safeNavOperation(crossinline block: NavController.() -> Unit) {
    val navScreen = this as? NavScreen
    if (navScreen == null) {
        Log.e(
            "SafeNavOperation",
            "Fragment must inherit from 'NavScreen' to use safeNavOperation"
        )
        return
    }

    val navController = findNavController()
    val navDestination = navController.currentDestination
    // Runs the block only while this screen's destination is current, so a duplicate tap during a
    // transition cannot navigate twice.
    if (navDestination != null && navScreen.currentNavId == navDestination.id) {
        navController.block()
    }
}
