/*
 * DRM settings: device and base URL are nullable but default to empty strings, not null.
 */
package com.calrara.streamsentrycore.config

class DrmConfig {
    var domain: String = ""
    var device: String? = ""
    var drmBaseUrl: String? = ""
}
