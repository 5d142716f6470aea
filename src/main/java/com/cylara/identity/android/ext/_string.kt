/*
 * The username and password checks only require non-blank text, and toStringOrEmpty turns null
 * into an empty string.
 */
package com.cylara.identity.android.ext

internal fun String.isValidUsername() = isNotBlank()

internal fun String.isValidPassword() = isNotBlank()

internal fun Any?.toStringOrEmpty() = this?.toString().orEmpty()
