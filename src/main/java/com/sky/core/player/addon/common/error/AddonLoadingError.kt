package com.sky.core.player.addon.common.error

/**
 * Class representing an error with an addon while it is being loaded.
 *
 * @property addonLoadingName the name of the addon that failed to load
 * @property exception the exception caused by the failure, if any
 */
data class AddonLoadingError(private val addonLoadingName: String, val exception: Throwable?) :
    AddonError(
        code = "COULD_NOT_INIT_ADDON",
        name = addonLoadingName,
        message = exception?.message,
    )
