/*
 * Holds the Comscore publisher credentials and app version. It creates the Comscore addon from a
 * DI container on request.
 */
package com.sky.core.player.sdk.addon.comScore

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.AnalyticsAddonConfiguration
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.sdk.addon.comScore.internal.newComScoreAddonInstance
import org.kodein.di.DI

/**
 * Addon configuration enabling Comscore analytics integration.
 *
 * @param publisherId Comscore publisher id.
 * @param publisherSecret Comscore publisher secret.
 * @param appVersion Comscore App Version.
 */
data class ComScoreConfiguration(
    val publisherId: String,
    val publisherSecret: String,
    val appVersion: String = APP_VERSION
): AnalyticsAddonConfiguration {

    /**
     * False by default, so the addon is not disabled for autoplay trailers unless this is set.
     */
    override var disabledForAutoPlayTrailers = false

    override var addonName = AddonName.Comscore

    override fun createAddon(di: DI): Addon =
        newComScoreAddonInstance(di, this)

    companion object {
        // Used as appVersion when the caller supplies none.
        private const val APP_VERSION = "5f94da45f8b0635bdfd6c1ccd9df1227"
    }
}
