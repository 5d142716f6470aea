/*
 * Top-level SDK settings: ads stays null until assigned, while analytics always starts with a
 * default instance.
 */
package com.calrara.streamsentrycore.config

class CVSDKConfig {
    var clientName: String = ""
    var ads: AdsConfig? = null
    var analytics: AnalyticsConfig = AnalyticsConfig()
}
