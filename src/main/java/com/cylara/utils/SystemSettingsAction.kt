/*
 * When invoked as a function, opens this app's page in the system settings. context must be
 * assigned before invoke, or the lateinit read throws.
 */
package com.cylara.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat

class SystemSettingsAction: ()->Unit {
    lateinit var context: Activity

    override fun invoke() {
        openAppSettings()
    }

    private fun openAppSettings() {
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).also {
            val uri = Uri.fromParts("package", context.packageName, null)
            it.data = uri
            ContextCompat.startActivity(context, it, null)
        }
    }
}
