/*
 * Checks a password against fixed rules and returns every check as a Condition. Length, letter and
 * digit are always recorded as pass or fail. The prohibitions are recorded only when broken, each
 * as a failing Condition, so the list holds three to eight entries.
 */
package com.cylara.identity.helpers

object PasswordValidation {

    @Suppress("LongMethod", "ComplexMethod")
    fun validatePassword(password: String, email: String): PasswordValidationResponse {
        val passedConditions = mutableListOf<Condition>()

        // Length is measured after trimming: "abc1234567" (10) passes, while " abc123456 " (9
        // after trim) fails.
        passedConditions.add(
            Condition(
                ConditionType.MUST_EXCEED_NINE_CHARS,
                password.trim().length >= 10,
            ),
        )

        // Only ASCII letters count, so a password whose only letters are accented fails this rule.
        passedConditions.add(
            Condition(
                ConditionType.MUST_CONTAIN_LETTER,
                password.any { it in 'a'..'z' || it in 'A'..'Z' },
            ),
        )

        passedConditions.add(
            Condition(
                ConditionType.MUST_CONTAIN_NUMBER,
                password.any { it in '0'..'9' },
            ),
        )

        if (password.trim().length > 257) {
            passedConditions.add(
                Condition(
                    ConditionType.CANNOT_EXCEED_MAX_LENGTH,
                    false,
                ),
            )
        }

        if (password.lowercase().contains("password")) {
            passedConditions.add(
                Condition(
                    ConditionType.CANNOT_CONTAIN_PASSWORD,
                    false,
                ),
            )
        }

        for (char in password) {
            if (char == '<' || char == '>' || char == '&') {
                passedConditions.add(
                    Condition(
                        ConditionType.CANNOT_CONTAIN_FORBIDDEN_CHAR,
                        false,
                    ),
                )
                // Stopping at the first match records at most one forbidden-character condition.
                break
            }
        }

        if (email.trim().isNotEmpty() && email.contains('@')) {
            if (password.lowercase().contains(email.lowercase())) {
                passedConditions.add(
                    Condition(
                        ConditionType.CANNOT_CONTAIN_EMAIL,
                        false,
                    ),
                )
            }
        }

        // The untrimmed password is checked here, so leading or trailing spaces fail even though
        // length ignores them.
        if (password.contains(' ')) {
            passedConditions.add(
                Condition(
                    ConditionType.CANNOT_CONTAIN_SPACES,
                    false,
                ),
            )
        }

        return PasswordValidationResponse(password, passedConditions)
    }
}
