/*
 * Mutable ad settings with empty default strings; the nested FreeWheel and exclusion configs are
 * built with defaults, so they are never null.
 */
package com.calrara.streamsentrycore.config

class AdsConfig {
    var appName: String = ""
    var appBrand: String = ""
    var vacBaseUrl: String = ""
    var freeWheelConfig: FreeWheelConfig = FreeWheelConfig()
    var mediaTailorProxyEndpoint: String = ""
    var adCompatibilityEncodingProfile: String = ""
    var exclude: ExcludeAdsConfig = ExcludeAdsConfig()
}
