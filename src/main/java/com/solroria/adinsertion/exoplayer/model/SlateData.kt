/*
 * Groups an optional image, message and URL for a slate, and any of them may be null.
 */
package com.solroria.adinsertion.exoplayer.model

data class SlateData(val slateImage: String?, val slateMessage: String?, val slateUrl: String?)
