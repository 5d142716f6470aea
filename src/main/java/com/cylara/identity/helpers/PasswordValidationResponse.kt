/*
 * Holds the checked password together with every condition recorded for it.
 */
package com.cylara.identity.helpers

data class PasswordValidationResponse(
    val password: String,
    val conditions: List<Condition>,
)
