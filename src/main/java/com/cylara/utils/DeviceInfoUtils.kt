/*
 * Reports device and app build details: the OS release, a manufacturer check, the app's version
 * name and code, a user agent built from app name, version code, OS release and model, and a
 * display name for the device. The version fields are read once through AppModule.context when the
 * object is first used, and they become null if the package lookup fails.
 */
package com.cylara.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import java.util.Locale

object DeviceInfoUtils {

    val osVersion = Build.VERSION.RELEASE
    val isAmazonDevice = Build.MANUFACTURER.equals("Amazon", true)
    val versionName = getPackageInfo()?.versionName
    val versionCode = getPackageInfo()?.let { PackageInfoCompat.getLongVersionCode(it).toString() }

    fun getUserAgent(): String {
        // A missing http.agent property gives "".
        val agent = System.getProperty("http.agent")
        return agent ?: ""
    }

    fun getUserAgentWithAppInfo(): String {
        val context = AppModule.context
        val sb = StringBuilder(context.getString(R.string.app_name))
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            sb.append("/").append(pInfo.versionCode)
        } catch (e: PackageManager.NameNotFoundException) {
            NBCLog.w("DEBUG", "", e)
        }

        sb.append(" (Android-").append(osVersion)
                .append(", ").append(Build.MODEL).append(")")

        return sb.toString() //"NBCNews/237 (Android-12.0, Pixel 5)"
    }

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // This is a case-insensitive prefix test: manufacturer "acme" with model "acme X1" gives
        // "Acme X1", and with model "X1" also gives "Acme X1".
        return if (model.lowercase(Locale.US).startsWith(manufacturer.lowercase(Locale.US)) ) {
            model.capitalize()
        } else {
            manufacturer.capitalize() + " " + model
        }
    }

    private fun getPackageInfo(): PackageInfo? {
        val context: Context = AppModule.context
        // runCatching turns any other exception into null as well; only NameNotFoundException is
        // logged.
        return kotlin.runCatching {
            try {
                context.packageManager.getPackageInfo(context.packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                NBCLog.w("DEBUG", "", e)
                null
            }
        }.getOrNull()
    }
}
