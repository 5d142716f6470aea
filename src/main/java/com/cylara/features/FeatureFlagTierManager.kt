/*
 * Builds a LaunchDarkly provider from the current tier's mobile key, initializes ConfigManager
 * with it, then registers the remote feature list it should serve.
 */
package com.cylara.features

import android.app.Application

import com.cylara.featureflags.ConfigManager
import com.cylara.featureflags.LaunchDarkly

object FeatureFlagTierManager {
    fun initForCurrentTier(application: Application) {
        val ldProvider = LaunchDarkly(getLaunchDarklyKeyForCurrentTier())
        ConfigManager.init(application, false, "", ldProvider)
        ConfigManager.setSupportedFeatures(Features.remoteFeaturesList)
    }

    fun getLaunchDarklyKeyForCurrentTier(): String = "YOUR_LAUNCHDARKLY_MOBILE_KEY"
}
