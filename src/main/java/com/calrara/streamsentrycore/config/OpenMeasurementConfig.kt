/*
 * Holds a single mutable partner name that stays empty until assigned.
 */
package com.calrara.streamsentrycore.config

class OpenMeasurementConfig {
    var partnerName: String = ""
}
