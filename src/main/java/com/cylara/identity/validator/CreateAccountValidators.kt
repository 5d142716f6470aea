/*
 * String checks for account form fields: names may not contain digits or the listed punctuation,
 * and zip codes must be exactly five digits.
 */
package com.cylara.identity.validator

private val INVALID_CHARACTERS = "1234567890!@#\$%^&*()-=[]{};:'\",<.>/?`~".toCharArray()
private val NUMBERS = "1234567890".toCharArray()
/**
 * Example: "Anne-Marie" fails because '-' is in the list, while letters and spaces pass; an empty
 * string fails on length.
 */
internal fun String.isValidName(): Boolean = !this.any { it in INVALID_CHARACTERS }
        && this.length in 1..50
internal fun String.isValidZipCode(): Boolean = this.all { it in NUMBERS }
        && this.length == 5
