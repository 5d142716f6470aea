/*
 * An SCTE-35 signal could not be read.
 */
package com.sky.core.player.sdk.addon.scte35Parser

class Scte35ParseException(message: String, cause: Throwable? = null) : Exception(message, cause)
