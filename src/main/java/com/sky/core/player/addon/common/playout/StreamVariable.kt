/*
 * Pairs a variable name with a map of named values, which may be null.
 */
package com.sky.core.player.addon.common.playout

data class StreamVariable(
    val variableName: String,
    val values: Map<String, Any?>
) {
    abstract class NamedValue
}
