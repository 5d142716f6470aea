package com.sky.core.player.sdk.data

/** Who uses the SDK: the client's user id, its proposition and the country (ISO code). */
data class ClientInformation(
    val userId: String,
    val proposition: Proposition,
    val countryIso: String,
)
