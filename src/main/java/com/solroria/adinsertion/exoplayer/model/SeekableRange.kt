/*
 * Pairs a start and an end position as floats to describe a seekable span.
 */
package com.solroria.adinsertion.exoplayer.model

data class SeekableRange(val start: Float, val end: Float)
