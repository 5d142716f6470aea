/*
 * Outcome that carries the image URL of the slate to show.
 */
package com.solroria.adinsertion.components

class ShowSlateImage(val url: String) : EventStatusChange()
