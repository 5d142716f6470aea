/*
 * Immutable value of four strings, each empty by default, compared by data-class equality.
 */
package com.calrara.streamsentrycore.config

data class AppDataProtection(
    val privacy: String = "",
    val consent: String = "",
    val gpp: String = "",
    val gpp_sid: String = ""
)
