/*
 * Holds a single mutable profile identifier that stays empty until set.
 */
package com.calrara.streamsentrycore.config

class FreeWheelConfig {
    var profileId: String = ""
}
