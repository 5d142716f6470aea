/*
 * Reads the device's Android ID, or returns null when no context is given.
 */
package com.solroria.android.nbcauth.adobe

import android.content.Context
import android.provider.Settings

fun getDeviceId(activity: Context?) : String? {
    return activity?.let {
        Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
    }
}
