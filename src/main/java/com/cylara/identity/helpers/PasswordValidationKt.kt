/*
 * A password is acceptable only when every recorded condition passed, so any single prohibition
 * makes it false.
 */
package com.cylara.identity.helpers

val PasswordValidationResponse.passwordOk
    get() = conditions.all { it.passed }
