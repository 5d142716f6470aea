/*
 * Builds the MediaTailor advert service of a session from its bootstrap parameters and options.
 */
package com.sky.core.player.sdk.addon.mediaTailor

import com.sky.core.player.sdk.addon.mediaTailor.bootstrap.MediaTailorBootstrapParameters

internal interface MediaTailorAdvertServiceFactory {
    fun createService(
        bootstrapParams: MediaTailorBootstrapParameters,
        isAdsOnPauseEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        isInfiniteDvrWindow: Boolean,
        disablePreInit: Boolean,
        isPaginationEnabled: Boolean,
    ): MediaTailorAdvertService
}
