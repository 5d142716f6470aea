/*
 * Carries an error code and an optional message as data-class fields.
 */
package com.sky.core.player.sdk.exception

data class FrameworkError(val code: String, val errorMessage: String?) : Exception()
