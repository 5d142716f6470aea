/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): the
 * "alternate content" (ads) interface through which the SDK hands the engine its ad breaks. The
 * stand-in's engine asks an INSERT provider for its breaks when it loads and plays them (AdInsertion);
 * other providers' content is not inserted.
 */
package com.comcast.helio.ads

/** How the engine should place the provider's content: not at all, inserted into the main content, or replacing part of it. */
enum class AlternateContentStrategy { NONE, INSERT, REPLACE }

interface AsyncAltContentProvider {
    suspend fun getAltContent(): Any?

    fun getSupportedType(): AlternateContentStrategy
}

/**
 * The SCTE-35 signals the engine found in the stream: each its time in the stream (ms) and its
 * base64 message.
 */
data class Scte35Signal(val data: List<Pair<Long, String>>)
