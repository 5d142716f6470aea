/*
 * Root configuration joining the SDK, authentication, stream URL maps, channel names and ratings;
 * only the SDK section has no default.
 */
package com.calrara.streamsentrycore.config

class StreamSentryConfiguration {
    /**
     * Reading this before assignment throws UninitializedPropertyAccessException; check
     * isInitialized() first.
     */
    lateinit var cvsdk: CVSDKConfig
    var cnbcLinearStreamUrl: String = ""
    var authentication: AuthConfig = AuthConfig()
    var linearStreamUrls: Map<String, String> = mapOf()
    var adFreeLinearStreamUrls: Map<String, String> = mapOf()
    var channelNames: Map<String, String> = mapOf()
    var ratings: RatingsConfig = RatingsConfig()
    fun isInitialized(): Boolean = this::cvsdk.isInitialized
}
