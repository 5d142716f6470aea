/*
 * Lists variant kinds: stream, I-frame, or media.
 */
package com.solroria.common.models

enum class VariantType {
    STREAM,
    IFRAME,
    MEDIA
}
