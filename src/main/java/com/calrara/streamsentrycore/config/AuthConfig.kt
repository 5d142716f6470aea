/*
 * Groups a Module and a DrmConfig, both built with defaults at construction.
 */
package com.calrara.streamsentrycore.config

class AuthConfig {
    var adobe: Module = Module()
    var drm: DrmConfig = DrmConfig()
}
