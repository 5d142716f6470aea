/*
 * Opens the system app-details settings screen for this app's own package. It is a no-argument
 * function object, so it can be passed wherever a () -> Unit callback is expected.
 */
package com.cylara.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat

internal class OpenAppSettingsAction(var context: Activity) : () -> Unit {
    override fun invoke() {
        openAppSettings()
    }

    private fun openAppSettings() {
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS").apply {
            data = Uri.fromParts("package", context.packageName, null)
        }
        ContextCompat.startActivity(context, intent, null)
    }
}
