/*
 * An exception that carries only a message, with no cause.
 */
package com.solroria.adinsertion.components.ads.live

class StitchingException (message: String) : Exception(message) {}
