/*
 * Declares a fixed set of Feature flags in a companion object, each built from a key string, a
 * display label and a Boolean, Int or String value, and groups some of them into two collections.
 * remoteFeaturesList holds six flags in order, while loggedFeatures maps six flags' keys to
 * CrashlyticsKey values. The two overlap in cloudinary, inAppLiveVideo and stagingLeapConfig.
 */
package com.cylara.features

import com.cylara.featureflags.Feature
import com.cylara.instrumentation.CrashlyticsKey

class Features {
    companion object {
        private val versionFlag = Feature("version-test-flag", "Version Test Flag", false)
        val cloudinary = Feature("cloudinary", "Cloudinary", false)
        val cloudinaryDebug = Feature("cloudinary-debug", "Cloudinary Debug", false)
        val cloudinaryResponsiveInterval = Feature("cloudinary-responsive-interval", "Cloudinary Responsive Interval", 1)
        private val inAppLiveVideo = Feature("in-app-live-video", "In-app Live Video", false)
        val stagingLeapConfig = Feature("staging-leap-config", "Staging LEAP config", false)
        private val userLogin = Feature("user-login", "User Login", false)
        private val search = Feature("search", "Search", false)
        private val iterateSDK = Feature("iterate-survey-preview", "Iterate Survey Preview", "")
        /** Pre-roll ads in the vertical video player (VerticalVideoPlaylistFragment). */
        val verticalVideoAds = Feature("vertical-video-ads", "Vertical Video Ads", false)
        val vodBufferMsDebug = Feature("debug-vod-buffer-ms", "DEBUG - VOD buffer time ms", 3000)

        /**
         * Private flags such as versionFlag are reachable from outside only through this list;
         * verticalVideoAds, vodBufferMsDebug and iterateSDK are not in it.
         */
        val remoteFeaturesList = listOf(
            versionFlag,
            cloudinary,
            cloudinaryDebug,
            cloudinaryResponsiveInterval,
            inAppLiveVideo,
            stagingLeapConfig
        )

        /**
         * Keyed by each flag's key string, so two flags sharing a key would collapse into one
         * entry, with mapOf keeping the later value.
         */
        val loggedFeatures = mapOf(
            userLogin.key to CrashlyticsKey.LD_USER_LOGIN,
            search.key to CrashlyticsKey.LD_SEARCH,
            cloudinary.key to CrashlyticsKey.LD_CLOUDINARY,
            iterateSDK.key to CrashlyticsKey.LD_ITERATE,
            inAppLiveVideo.key to CrashlyticsKey.LD_IN_APP_LIVE_VIDEO,
            stagingLeapConfig.key to CrashlyticsKey.LD_STAGING_LEAP_CONFIG
        )
    }
}
