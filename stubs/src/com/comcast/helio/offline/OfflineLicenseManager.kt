/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): keeps the
 * stored DRM licences of downloads, by content id, in the application's preferences.
 */
package com.comcast.helio.offline

import android.content.Context
import android.util.Base64
import org.json.JSONObject

class OfflineLicenseManager(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences("helio_offline_licenses", Context.MODE_PRIVATE)

    /** Every stored licence. */
    fun all(): List<OfflineLicense> = preferences.all.values.mapNotNull { (it as? String)?.let(::decode) }

    /** The stored licence of [contentId], or null. */
    fun obtain(contentId: String): OfflineLicense? = preferences.getString(contentId, null)?.let(::decode)

    /** The stored licence of [contentId], readied for playback (null when none is stored). */
    fun initializedPlayback(contentId: String): OfflineLicense? = obtain(contentId)

    /** Removes the stored licence of [contentId]. */
    fun delete(contentId: String) {
        preferences.edit().remove(contentId).apply()
    }

    private fun decode(text: String): OfflineLicense? = runCatching {
        val json = JSONObject(text)
        OfflineLicense(
            contentId = json.getString("contentId"),
            keySetID = Base64.decode(json.getString("keySetID"), Base64.NO_WRAP),
            keySystem = json.getString("keySystem"),
            validFromMillis = json.optLong("validFromMillis", -1L),
            expiresOnMillis = json.optLong("expiresOnMillis", -1L),
        )
    }.getOrNull()
}
