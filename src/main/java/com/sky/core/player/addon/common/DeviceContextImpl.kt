/*
 * The device context of an Android app: the application's id, name, version and build come from
 * its package; the rest is given by the SDK.
 */
package com.sky.core.player.addon.common

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

class DeviceContextImpl(
    val context: Context,
    override val userAgent: String,
    override val playerName: String,
    override val playerVersion: String,
    override val sdkName: String,
    override val sdkVersion: String,
    override val platformName: String = "Android",
) : DeviceContext {

    /**
     * Resolved at most once, on the first read of the build id or the version. A
     * NameNotFoundException leaves null, and both of those getters turn null into an empty string.
     */
    private val packageInfo: PackageInfo? by lazy {
        try {
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    override val applicationBundleId: String
        get() = context.packageName

    override val applicationBuildId: String
        get() = packageInfo?.let {
            // From API 28 the long version code is used, and below that the deprecated int code.
            // For example, a code of 42 gives "42".
            if (Build.VERSION.SDK_INT >= 28) it.longVersionCode.toString() else @Suppress("DEPRECATION") it.versionCode.toString()
        }.orEmpty()

    /**
     * Unlike the build id and version, the label is looked up again on every read.
     */
    override val applicationName: String
        get() = context.applicationInfo.loadLabel(context.packageManager).toString()

    /**
     * A missing package or a null versionName gives "".
     */
    override val applicationVersion: String
        get() = packageInfo?.versionName.orEmpty()
}
