/*
 * Builds a NotNullVarAfterCalling delegate whose read error names initFunction, showing which
 * function must run first.
 */
package com.sky.core.player.addon.common.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KFunction

internal object CoreDelegates {
    fun <T : Any> notNullAfterCalling(initFunction: KFunction<*>): ReadWriteProperty<Any?, T> =
        NotNullVarAfterCalling(
            initFunction = initFunction
        )
}
