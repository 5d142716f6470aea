/*
 * Configures the Adobe mobile core with the application and app id, and registers the media
 * extension the media addon's trackers need.
 */
package com.sky.core.player.sdk.addon.adobe

import android.app.Application
import com.adobe.marketing.mobile.Media
import com.adobe.marketing.mobile.MobileCore

open class MobileCoreConfig {
    open fun configureMobileCore(adobeAppId: String, application: Application) {
        MobileCore.setApplication(application)
        MobileCore.configureWithAppID(adobeAppId)
        MobileCore.registerExtensions(listOf(Media.EXTENSION), null)
    }
}
