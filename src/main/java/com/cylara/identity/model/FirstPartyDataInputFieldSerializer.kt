/*
 * Maps FirstPartyDataInputField to its serial name string and back. It uses two maps built once
 * from every enum constant. Decoding is exact and case-sensitive, and any string without a match
 * becomes UNKNOWN instead of raising an error.
 */
package com.cylara.identity.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public object FirstPartyDataInputFieldSerializer : KSerializer<FirstPartyDataInputField> {
    private val lookup: Map<FirstPartyDataInputField, String> = FirstPartyDataInputField.values()
        .associateWith { it.serialName }
    /**
     * Keyed by serialName. If two constants ever shared a name, the later one would win.
     */
    private val revLookup: Map<String, FirstPartyDataInputField> = FirstPartyDataInputField.values()
        .associateBy { it.serialName }

    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor(
            serialName = FirstPartyDataInputField::class.qualifiedName ?: "",
            kind = PrimitiveKind.STRING
        )

    override fun deserialize(decoder: Decoder): FirstPartyDataInputField {
        // Exact match only: "zipCode" does not equal "zipcode", so it decodes to UNKNOWN.
        return revLookup[decoder.decodeString()] ?: FirstPartyDataInputField.UNKNOWN
    }

    override fun serialize(encoder: Encoder, value: FirstPartyDataInputField) {
        // getValue cannot miss here, because lookup was built from every constant, UNKNOWN
        // included.
        return encoder.encodeString(lookup.getValue(value))
    }
}
