/*
 * Backs a non-null property with a nullable field so that it can be read only after a write; a
 * read before that throws IllegalStateException naming the property and initFunction.
 */
package com.sky.core.player.addon.common.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KFunction
import kotlin.reflect.KProperty

internal class NotNullVarAfterCalling<T : Any>(
    private val initFunction: KFunction<*>
) : ReadWriteProperty<Any?, T> {
    private var value: T? = null

    override fun getValue(
        thisRef: Any?,
        property: KProperty<*>
    ): T = value ?: error(
        "Property ${property.name} hasn't been initialized. Function ${initFunction.name} " +
            "should be called before get"
    )

    override fun setValue(
        thisRef: Any?,
        property: KProperty<*>,
        value: T
    ) {
        this.value = value
    }
}
