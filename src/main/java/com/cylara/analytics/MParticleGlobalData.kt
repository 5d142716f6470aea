package com.cylara.analytics

import com.cylara.injection.AppModule
import com.cylara.utils.DeviceInfoUtils

/**
 * Attributes added to every mParticle event (see [Event.logEvent]), keyed by [MParticleKey] value.
 */
object MParticleGlobalData {
    private val values = HashMap<String, String?>()

    init {
        values[MParticleKey.PLATFORM.value] = "Android"
        values[MParticleKey.PRODUCT_NAME.value] = "Example News"
        values[MParticleKey.APP_VERSION.value] = "${DeviceInfoUtils.versionName}.${DeviceInfoUtils.versionCode}"
    }

    /** Takes the feed tier from the current config (it changes when the tier is switched in settings). */
    fun updateFeedTier() {
        setValueOrOverrideNull(MParticleKey.FEED_TIER, AppModule.modelStore.appConfig.currentTier.value)
    }

    @Synchronized
    fun get(key: String): String? = values[key]

    /** Sets the value; null clears whatever was there. */
    @Synchronized
    fun setValueOrOverrideNull(key: MParticleKey, value: String?) {
        values[key.value] = value
    }

    /** The attributes that have a value. */
    @Synchronized
    fun getAllNonNull(): Map<String, String> {
        val result = HashMap<String, String>()
        values.forEach { (key, value) -> if (value != null) result[key] = value }
        return result
    }
}
