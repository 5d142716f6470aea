/*
 * Models one profile change as an operation type, a target field and a value, split into string
 * and integer variants so each value keeps its own type when serialized.
 */
package com.cylara.identity.network.requests

import kotlinx.serialization.Serializable

@Serializable
sealed class UpdateProfileOperation {
    /**
     * Abstract, so every variant must supply its target field and callers can read it without
     * checking the variant.
     */
    abstract val field: UpdateProfileField

    // String value types
    @Serializable
    data class StringOperation(
        val operation: UpdateProfileOperationType,
        override val field: UpdateProfileField,
        val value: String
    ) : UpdateProfileOperation()

    // Int value types
    @Serializable
    data class IntOperation(
        val operation: UpdateProfileOperationType,
        override val field: UpdateProfileField,
        val value: Int
    ) : UpdateProfileOperation()
}
