/*
 * Checks whether the current device appears in a bundled list of revoked devices for the given DRM
 * type. On every call, the raw JSON resource is read and parsed with Gson. The first entry whose
 * match expression holds for that DRM type is returned.
 */
package com.sky.core.player.sdk.common

import android.content.Context

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.sky.core.player.sdk.R
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.util.BuildPropProvider

import java.util.regex.PatternSyntaxException

fun Context.findRevokedDevice(buildPropProvider: BuildPropProvider, drmType: DrmType): RevokedDevice? = try {
    val json = resources
        .openRawResource(R.raw.known_revoked_devices)
        .bufferedReader().use { it.readText() }

    val revokedDevices: List<RevokedDevice> = GsonBuilder().create().fromJson(
        json,
        object : TypeToken<List<RevokedDevice>>() {}.type
    )

    revokedDevices.firstOrNull { revokedDevice ->
        try {
            when (drmType) {
                DrmType.Widevine -> {
                    revokedDevice.device.regex(buildPropProvider.hwid())
                        .and(revokedDevice.hwId)
                        .and(revokedDevice.drmSchemes?.widevine)
                }

                DrmType.PlayReady -> {
                    revokedDevice.device.regex(buildPropProvider.hwid())
                        .and(revokedDevice.hwId)
                        .and(revokedDevice.drmSchemes?.playReady)
                }

                DrmType.VGC -> {
                    revokedDevice.device.regex(buildPropProvider.hwid())
                        .and(revokedDevice.hwId)
                        .and(revokedDevice.drmSchemes?.playReady)
                        .and(revokedDevice.drmSchemes?.widevine)
                }

                // None never matches, so this DRM type always yields null.
                DrmType.None -> false
            }
        } catch (e: PatternSyntaxException) {
            false
        }
    }
} catch (e: Exception) {
    null
}

// The list's pattern (this) against a value; a missing pattern or value does not match.
private fun String?.regex(value: String?): Boolean = this != null && value != null && Regex(this).matches(value)

// A missing DRM-scheme entry counts as not revoked.
private fun Boolean.and(other: Boolean?): Boolean = this && other == true
