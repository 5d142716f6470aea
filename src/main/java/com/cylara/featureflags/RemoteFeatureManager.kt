/*
 * Maps each remote config provider type to the FeatureManager that serves it, passing along the
 * application and app version.
 */
package com.cylara.featureflags

import android.app.Application
import com.cylara.featureflags.remoteFeatureManager.LaunchDarklyFeatureManager

/**
 * RemoteFeatureManager provides access to the initialize of all possible remote config providers
 */
internal class RemoteFeatureManager(
    private val application: Application,
    private val appVersion: String
) {
    fun factory(provider: RemoteConfigProvider): FeatureManager {
        return when (provider) {
            is LaunchDarkly -> {
                LaunchDarklyFeatureManager(
                    application,
                    provider.apiKey,
                    appVersion
                )
            }
            else -> {
                // A provider that is not LaunchDarkly throws here. The exception escapes the
                // FeatureManagerDelegate constructor and so escapes ConfigManager.init.
                throw IllegalArgumentException()
            }
        }
    }
}
