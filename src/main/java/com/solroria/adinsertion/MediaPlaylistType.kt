/*
 * Kinds of media playlist; only FER and VOD map to a ClippingStrategy.
 */
package com.solroria.adinsertion

enum class MediaPlaylistType {
    LIVE, FER, VOD
}
