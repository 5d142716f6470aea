/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): the
 * device had too little memory to play (helio's memory limiter raises it).
 */
package com.comcast.helio.api.player

class NotEnoughMemoryException(message: String? = null) : RuntimeException(message)
