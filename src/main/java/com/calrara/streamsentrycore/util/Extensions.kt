/*
 * Wraps package-info lookups so a single call works on both sides of API 33, and detaches a view
 * from its parent.
 */
package com.calrara.streamsentrycore.util

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.view.ViewGroup

@Suppress("DEPRECATION")
internal fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
    /**
     * From API 33 on, the int flags are widened into PackageInfoFlags; the !! makes a null result
     * throw instead of returning null.
     */
    getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))!!
else
    getPackageInfo(packageName, flags)!!

@Suppress("DEPRECATION")
internal fun PackageInfo.getVersionCodeCompat() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) longVersionCode.toInt() else versionCode

internal fun View.removeFromParent() {
    val parent = parent as? ViewGroup
    parent?.removeView(this)
}
