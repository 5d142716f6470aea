package com.cylara.analytics

import com.cylara.injection.AppModule

/**
 * The US privacy string the consent SDK stores in the default preferences (IAB format: version
 * "1", then notice given, opted out of sale and LSPA covered, each Y, N or -; e.g. "1YNN").
 */
object CCPAString {
    val value: String?
        get() = AppModule.sharedPreferences.getString(OneTrustComponent.CCPA_KEY, null)

    /** Whether a string in the version-1 format is stored. */
    fun isValid(): Boolean = value?.let { FORMAT.matches(it) } == true

    /** False only when the stored string says the user opted out of the sale of their data. */
    val userOptedIn: Boolean
        get() = value?.getOrNull(OPT_OUT_INDEX)?.let { it != 'Y' } ?: true

    private val FORMAT = Regex("^1[YN-]{3}$")
    private const val OPT_OUT_INDEX = 2
}
