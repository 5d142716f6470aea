/*
 * Names where an ad break sits relative to the main content.
 */
package com.solroria.main.model

enum class AdBreakKind {
    POSTROLL,
    MIDROLL,
    PREROLL
}
