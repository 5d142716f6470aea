/*
 * Immutable set of time, timeout and wrapper-count limits, each with a default.
 */
package com.solroria.videoadvertising.common

data class ParserConfig(
        val timeLimit: Long = 10L,
        val networkTimeout: Long = 3L,
        val wrapperLimit: Int = 5,
        val singleWrapperTimeLimit : Long = 5L
)
