/*
 * Configures the Adobe media analytics addon by holding the download-reporting flag and app id,
 * and createAddon builds the addon through a Kodein injector seeded with this configuration.
 */
package com.sky.core.player.sdk.addon.adobe

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.AnalyticsAddonConfiguration
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.sdk.addon.adobe.di.AdobeInjector
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

class AdobeMediaConfiguration(
    val shouldReportDownloadPlayback: Boolean,
    val adobeAppId: String
) : AnalyticsAddonConfiguration {
    override var disabledForAutoPlayTrailers: Boolean = false
    override var addonName: AddonName = AddonName.AdobeMedia

    /**
     * Equality depends only on the two constructor values, so addonName and
     * disabledForAutoPlayTrailers play no part in it.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdobeMediaConfiguration) return false

        return shouldReportDownloadPlayback == other.shouldReportDownloadPlayback && adobeAppId == other.adobeAppId
    }

    /**
     * Hashing only one of the compared fields still gives equal configurations equal hashes.
     */
    override fun hashCode(): Int {
        return shouldReportDownloadPlayback.hashCode()
    }

    override fun createAddon(di: DI): Addon =
        AdobeInjector(this, di).run {
            direct.directDI.instance<Addon>(tag = "ADOBE")
        }
}
