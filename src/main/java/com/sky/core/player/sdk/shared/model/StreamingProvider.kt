package com.sky.core.player.sdk.shared.model

/**
 * Encoder/packager that produced a stream, detected from the stream URL.
 */
enum class StreamingProvider {
    Harmonic,
    IStreamPlanet,
    EncodingCom,
    Unknown,
}
