/*
 * Pairs a variable name with a map of named values, which may be null.
 */
package com.sky.core.player.addon.common.playout

data class StreamVariable(
    val variableName: String,
    val values: Map<String, Any?>
) {
    /** One option of a variable (the entries of [values]): its name, its value, and whether it is the default. */
    abstract class NamedValue {
        abstract val name: String
        abstract val value: String
        abstract val isDefault: Boolean
    }
}
