/*
 * Pairs one password rule with whether the password satisfied it.
 */
package com.cylara.identity.helpers

data class Condition(
    val type: ConditionType,
    val passed: Boolean,
)
