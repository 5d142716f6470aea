/*
 * An error of the Ocellus analytics addon.
 */
package com.sky.core.player.sdk.addon.ocellus.error

open class OcellusException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
