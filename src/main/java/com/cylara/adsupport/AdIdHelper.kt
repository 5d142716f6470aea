package com.cylara.adsupport

import android.app.Application
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlin.concurrent.thread

/**
 * The device's Google Play advertising id and its limit-ad-tracking setting. Reading them blocks,
 * so construction starts one read on a background thread; until it ends both are null.
 */
class AdIdHelper(private val application: Application) {
    @Volatile
    var playAdvertisingId: String? = null
        private set

    /** Null while unknown (not read yet, or Play services unavailable). */
    @Volatile
    var limitAdTracking: Boolean? = null
        private set

    init {
        thread(name = "AdIdHelper") { getPlayDeviceAdvertisingId() }
    }

    /**
     * Reads the id from Play services (blocking: not on the main thread) and keeps it; null when
     * it can't be read. A user who limits ad tracking gets no id.
     */
    fun getPlayDeviceAdvertisingId(): String? {
        return try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(application)
            limitAdTracking = info.isLimitAdTrackingEnabled
            playAdvertisingId = if (info.isLimitAdTrackingEnabled) null else info.id
            playAdvertisingId
        } catch (e: Exception) {
            null
        }
    }
}
