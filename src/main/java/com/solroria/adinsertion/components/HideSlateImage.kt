/*
 * Stateless singleton outcome that tells the player to hide the slate.
 */
package com.solroria.adinsertion.components

object HideSlateImage : EventStatusChange()
