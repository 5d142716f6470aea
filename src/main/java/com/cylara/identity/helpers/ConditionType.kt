package com.cylara.identity.helpers

/** The password rules that PasswordValidation checks, one per Condition. */
enum class ConditionType {
    MUST_EXCEED_NINE_CHARS,
    MUST_CONTAIN_LETTER,
    MUST_CONTAIN_NUMBER,
    CANNOT_EXCEED_MAX_LENGTH,
    CANNOT_CONTAIN_PASSWORD,
    CANNOT_CONTAIN_FORBIDDEN_CHAR,
    CANNOT_CONTAIN_EMAIL,
    CANNOT_CONTAIN_SPACES,
}
