package com.cylara.utils

/** Checks text against a pattern; a subclass gives the pattern. */
abstract class BaseTextValidator {
    abstract val regex: String

    /** True when the whole text matches the pattern; null text never does. */
    fun validate(text: String?): Boolean = text != null && Regex(regex).matches(text)
}
