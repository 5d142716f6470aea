/*
 * Holds ad request settings as immutable values with defaults, so callers set only the fields they
 * need by name.
 */
package com.solroria.common.models

data class AdOptions(
    val assetId: String? = null,
    val playerVars: PlayerVars = PlayerVars(),
    val uuid: String = "",
    val uoo: String = "",
    val did: String = "",
    val deviceIp: String = "",
    val playerVersion: String = "",
    val stationValue: String = "XXXX",
    val contentType: String = "hls",
    val ipAddr: String = ""
)
