/*
 * The comScore content media type of the main content (the code given to the SDK's
 * ContentMetadata.Builder.mediaType). Written from its callers.
 */
package com.sky.core.player.sdk.addon.comScore.internal

enum class ContentType(val type: Int) {
    Other(100),
    ShortFormOnDemand(111),
    LongFormOnDemand(112),
    Live(113),
}
