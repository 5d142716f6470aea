/*
 * Reads the advertising id of Amazon devices (secure settings "advertising_id" and
 * "limit_ad_tracking") into StreamSentryShared; other devices have neither setting, and the shared
 * values stay as they were.
 */
package com.calrara.streamsentrycore

import android.content.Context
import android.provider.Settings
import com.calrara.streamsentrycore.shared.StreamSentryShared

class AmazonAdvertisingId {

    fun updateAmazonAdParameters(context: Context) {
        val resolver = context.contentResolver
        val id = Settings.Secure.getString(resolver, "advertising_id") ?: return
        StreamSentryShared.amazonAdId = id
        StreamSentryShared.amazonLimitedAds = Settings.Secure.getInt(resolver, "limit_ad_tracking", 0) != 0
    }
}
