package com.sky.core.player.sdk.ttml

/**
 * Handles timed metadata of a scheme the SDK does not know: the record gets only the fixed tags
 * (type, scheme, message data, presentation time, text).
 */
class RawTimedMetadataHandler : TimedMetadataHandler()
