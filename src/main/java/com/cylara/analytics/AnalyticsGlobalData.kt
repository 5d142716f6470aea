package com.cylara.analytics

/** Values known app-wide that the analytics platforms attach to what they send. */
enum class AnalyticsGlobalDataKey(val mParticleKey: MParticleKey?) {
    ADOBE_MARKETING_CLOUD_ID(MParticleKey.ADOBE_MARKETING_CLOUD_ID),
    AIRSHIP_ID(MParticleKey.AIRSHIP_ID),
    LOCATION_STATUS(MParticleKey.LOCATION_STATUS),
    /** mParticle's own user id: kept here for the other platforms, not sent back to mParticle. */
    MPARTICLE_ID(null)
}

/**
 * One place to set a global analytics value; each platform that sends the value gets it under its
 * own key.
 */
object AnalyticsGlobalData {
    private val values = HashMap<AnalyticsGlobalDataKey, String?>()

    @Synchronized
    fun setValue(key: AnalyticsGlobalDataKey, value: String?) {
        values[key] = value
        key.mParticleKey?.let { MParticleGlobalData.setValueOrOverrideNull(it, value) }
    }

    @Synchronized
    fun getValue(key: AnalyticsGlobalDataKey): String? = values[key]
}
