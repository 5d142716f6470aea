/*
 * Checks PasswordValidation.validatePassword, mostly through the failed helper, which lists the
 * types of conditions that did not pass. A good password yields three conditions, all passing. The
 * other tests expect particular failing types, in order, for short, digitless, forbidden-word,
 * forbidden-character, spaced and e-mail-containing passwords.
 */
package com.cylara.identity.helpers

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PasswordValidationTest {

    /**
     * Keeps the order in which validatePassword reports its conditions. The e-mail defaults to
     * empty.
     */
    private fun failed(password: String, email: String = "") =
        PasswordValidation.validatePassword(password, email).conditions.filter { !it.passed }.map { it.type }

    @Test
    fun goodPasswordPassesEveryRule() {
        val response = PasswordValidation.validatePassword("blue42horses", "ann@mail.example")
        assertTrue(response.passwordOk)
        // A passing password comes back with three conditions, although the failures below show
        // more condition types.
        assertEquals(3, response.conditions.size)
    }

    @Test
    fun shortOrDigitlessPasswordsFail() {
        // Six characters fail only the length rule; eleven letters fail only the digit rule.
        assertEquals(listOf(ConditionType.MUST_EXCEED_NINE_CHARS), failed("abc123"))
        assertEquals(listOf(ConditionType.MUST_CONTAIN_NUMBER), failed("abcdefghijk"))
    }

    @Test
    fun forbiddenContentIsReportedOnce() {
        // Several brackets still give one forbidden-character failure, listed after the
        // forbidden-word failure.
        assertEquals(
            listOf(ConditionType.CANNOT_CONTAIN_PASSWORD, ConditionType.CANNOT_CONTAIN_FORBIDDEN_CHAR),
            failed("mypassword1<<>>"),
        )
        assertEquals(listOf(ConditionType.CANNOT_CONTAIN_SPACES), failed("blue 42 horses"))
    }

    @Test
    fun emailIsComparedOnlyWhenItHasAnAt() {
        // The match ignores case: the mixed-case address inside the password still fails the
        // e-mail rule.
        assertEquals(listOf(ConditionType.CANNOT_CONTAIN_EMAIL), failed("x1Ann@Mail.example", "ann@mail.example"))
        // An e-mail without "@" is not compared, even though the password contains it.
        assertFalse(failed("annmail12345", "annmail").contains(ConditionType.CANNOT_CONTAIN_EMAIL))
    }
}
