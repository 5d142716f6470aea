/*
 * Checks that a string is a well-formed URL with no surrounding whitespace.
 */
@file:JvmName("UrlUtilsKt")

package com.sky.core.player.addon.common.internal.util

import java.net.MalformedURLException
import java.net.URL

/**
 * Returns `true` only if the string is non-null, parses as a URL and has no
 * leading or trailing whitespace.
 */
fun String?.isValidUrl(): Boolean {
    return try {
        if (this != null) {
            // The URL object is discarded; only a MalformedURLException, such as one for a
            // missing protocol, matters.
            URL(this)
            if (this.trim().length == this.length) {
                return true
            }
        }
        false
    } catch (e: MalformedURLException) {
        false
    }
}
