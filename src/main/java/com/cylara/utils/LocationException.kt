/*
 * Open exception with a message, passed to location error callbacks.
 */
package com.cylara.utils

open class LocationException(message: String): Exception(message)
