package com.cylara.composables.accessibility

import android.content.Context
import android.view.accessibility.AccessibilityManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

/**
 * Reports whether TalkBack (touch exploration) is on: once when it enters the composition, and
 * again each time the user turns it on or off, until it leaves.
 */
@Composable
fun TalkBackStateListener(onStateChanged: (Boolean) -> Unit) {
    val context = LocalContext.current
    val latestOnStateChanged = rememberUpdatedState(onStateChanged)
    DisposableEffect(context) {
        val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        val listener = AccessibilityManager.TouchExplorationStateChangeListener { enabled ->
            latestOnStateChanged.value(enabled)
        }
        manager?.addTouchExplorationStateChangeListener(listener)
        latestOnStateChanged.value(manager?.isTouchExplorationEnabled == true)
        onDispose {
            manager?.removeTouchExplorationStateChangeListener(listener)
        }
    }
}
