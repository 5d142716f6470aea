/*
 * Encodes a CrashReporter as its serial name string, and decodes through CrashReporter.parse.
 * Decoding therefore never fails on an unrecognised value.
 */
package com.cylara.identity.log

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object CrashReporterSerializer : KSerializer<CrashReporter> {
    override val descriptor: SerialDescriptor
        get() = PrimitiveSerialDescriptor(CrashReporter::class.qualifiedName ?: "", PrimitiveKind.STRING)

    /**
     * An unknown string such as "sentry" decodes to NONE, so the value written back later becomes
     * "none".
     */
    override fun deserialize(decoder: Decoder): CrashReporter =
        CrashReporter.parse(decoder.decodeString())

    override fun serialize(encoder: Encoder, value: CrashReporter) {
        encoder.encodeString(value.serialName)
    }
}
