/*
 * Starts the Adobe mobile core for the media addon (MobileCoreInitializerImpl guards it with one
 * app id).
 */
package com.sky.core.player.sdk.addon.adobe

import android.app.Application

interface MobileCoreInitializer {
    fun initializeMobileCore(adobeAppId: String, application: Application, mobileCoreConfig: MobileCoreConfig)
}
