/*
 * The comScore advertisement media type of an advert (the code given to the SDK's
 * AdvertisementMetadata.Builder.mediaType). Written from its callers.
 */
package com.sky.core.player.sdk.addon.comScore.internal

enum class AdType(val type: Int) {
    Other(200),
    LinearOnDemandPreRoll(211),
    LinearOnDemandMidRoll(212),
    LinearOnDemandPostRoll(213),
    Live(221),
}
