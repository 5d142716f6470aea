/*
 * Gson deserializers of the remote configuration for sets and maps: elements and values are read as
 * the declared type argument, and JSON nulls are skipped instead of landing in the collection.
 */
package com.sky.core.player.sdk.di

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

internal class SetDeserializer<T> : JsonDeserializer<Set<T>> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Set<T> {
        val elementType = (typeOfT as ParameterizedType).actualTypeArguments[0]
        return json.asJsonArray.filterNot { it.isJsonNull }.map { context.deserialize<T>(it, elementType) }.toSet()
    }
}

internal class MapDeserializer<K, V> : JsonDeserializer<Map<K, V>> {
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Map<K, V> {
        val valueType = (typeOfT as ParameterizedType).actualTypeArguments[1]
        return json.asJsonObject.entrySet()
            .filterNot { it.value.isJsonNull }
            .associate { (key, value) -> key as K to context.deserialize<V>(value, valueType) }
    }
}
