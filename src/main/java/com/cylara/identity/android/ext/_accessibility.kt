/*
 * Accessibility helpers: one installs a delegate that marks a view's role on its accessibility
 * node, and the others check touch exploration and send a focus event only while it is on.
 */
package com.cylara.identity.android.ext

import android.content.Context
import android.os.Build
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

fun View.setAccessibilityRole(role: ViewRole) {
    ViewCompat.setAccessibilityDelegate(this, object : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(
            host: View,
            info: AccessibilityNodeInfoCompat
        ) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            updateType(info)
            updateDescription(info)
        }

        private fun updateType(info: AccessibilityNodeInfoCompat) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // This runs on every node initialization, so any non-heading role sets the flag to
                // false.
                info.isHeading = role == ViewRole.Heading
            }
        }

        private fun updateDescription(info: AccessibilityNodeInfoCompat) {
            // Headings on API 28 or later skip the description and rely on the heading flag
            // instead.
            val messageRes = role.takeIf { it.shouldUpdateRoleDescription() } ?: return
            // Here context is the host view's context, captured by the delegate.
            info.roleDescription = context.getString(messageRes.messageRes)
        }
    })
}

fun View.isTouchExplorationEnabled() = context.isTouchExplorationEnabled()

fun View.requestAccessibilityFocus() {
    if (isTouchExplorationEnabled()) {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }
}

fun Context.isTouchExplorationEnabled() =
    (getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).isTouchExplorationEnabled
