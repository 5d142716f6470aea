/*
 * Pre-roll choices; only INSERT carries the AdBreakSources to play.
 */
package com.solroria.adinsertion

sealed class PrerollStrategy {
    object SKIP : PrerollStrategy()
    class INSERT(val preroll: AdBreakSources) : PrerollStrategy()
    object IGNORE : PrerollStrategy()
}
