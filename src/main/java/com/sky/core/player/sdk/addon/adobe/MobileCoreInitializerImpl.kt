/*
 * Guards Adobe mobile core configuration with one remembered app ID: a later call with a different
 * ID fails with IllegalArgumentException, and other runtime failures from configuration are
 * rethrown wrapped.
 */
package com.sky.core.player.sdk.addon.adobe

import android.app.Application

/**
 * Controls the behaviour of initializing the Mobile Core SDK, with a single entrypoint to
 * the public [initializeMobileCore] method.
 */
object MobileCoreInitializerImpl : MobileCoreInitializer {

    /**
     * Shared by every caller because this is a singleton; null or blank means no ID is fixed yet.
     */
    private var lastSavedAppId: String? = null

    override fun initializeMobileCore(
        adobeAppId: String,
        application: Application,
        mobileCoreConfig: MobileCoreConfig,
    ) {
        runCatching {
            // The ID is saved before configuration runs, so it stays saved even if
            // configureMobileCore throws.
            verifyAdobeAppId(adobeAppId)
            mobileCoreConfig.configureMobileCore(adobeAppId, application)
        }.onFailure { throwable ->
            when(throwable) {
                is IllegalArgumentException -> throw throwable
                is RuntimeException -> {
                    // IllegalArgumentException is itself a RuntimeException, so the earlier branch
                    // is what lets ID conflicts through unwrapped.
                    throw RuntimeException("Error Migrating from the Legacy Adobe SDK", throwable)
                }
                else -> throw throwable
            }
        }
    }

    private fun verifyAdobeAppId(adobeAppId: String) {
        val lastSavedAppId = lastSavedAppId
        // After "a" is saved, "a" passes again and "b" throws.
        if (!lastSavedAppId.isNullOrBlank() && lastSavedAppId != adobeAppId) {
            throw IllegalArgumentException("Adobe has already been initialized with an Adobe ID!")
        }

        // No conflicting ID has been saved, so remember this one
        this.lastSavedAppId = adobeAppId
    }
}
