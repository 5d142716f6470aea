/*
 * Models a video-ads configuration response for kotlinx.serialization, with defaults so that
 * missing keys decode to null or empty values. The "sleCsai" element is kept as raw JSON text: its
 * serializer turns any JSON element into a string on decode and parses that string back into an
 * element on encode. Each slot-parameter value is either a string or a string-to-string map. A
 * sealed class models that choice, and its serializer hands each case to one of two leaf
 * serializers, trying the map form first when decoding. flatten turns slot parameters into one map
 * of plain values.
 */
package com.sky.core.player.addon.common.playout

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder

/**
 * The JSON key for mtConfig is "mt.config", and livePrerollJson reads the key "sleCsai".
 * slotParameters is the only mutable property.
 */
@Serializable
data class VideoAdsConfigurationResponse (
    @SerialName("mt.config")
    val mtConfig: String? = null,
    val baseUrlIpv4: String = "",
    val baseUrlIpv6: String = "",
    val globalParameters: Map<String, String> = emptyMap(),
    val keyValues: Map<String, String> = emptyMap(),
    var slotParameters: Map<String, SlotParametersValue>? = null,
    @SerialName("sleCsai")
    val livePrerollJson: LivePrerollJsonHolder? = null,
) {

    // Holds the raw JSON text of the element as received.
    @Serializable(with = LivePrerollJsonHolderSerializer::class)
    data class LivePrerollJsonHolder(val livePrerollJson: String)

    object LivePrerollJsonHolderSerializer : KSerializer<LivePrerollJsonHolder> {
        /**
         * The descriptor declares a single string element, but the value actually written is
         * whatever JSON element the stored text holds.
         */
        override val descriptor = buildClassSerialDescriptor(
            LivePrerollJsonHolder::class.simpleName!!,
            builderAction = {
                element(
                    "livePrerollJson",
                    PrimitiveSerialDescriptor("livePrerollJson", PrimitiveKind.STRING)
                )
            }
        )

        override fun serialize(encoder: Encoder, value: LivePrerollJsonHolder) {
            // Works only with a JSON encoder; any other format gets an IllegalStateException.
            val jsonEncoder = encoder as? JsonEncoder
                ?: throw IllegalStateException("Can be serialized only by JSON")
            // The text is parsed again so that it is written as structured JSON and not as a
            // quoted string; text that is not valid JSON makes the parse throw.
            jsonEncoder.encodeJsonElement(Json.parseToJsonElement(value.livePrerollJson))
        }

        override fun deserialize(decoder: Decoder): LivePrerollJsonHolder {
            val jsonDecoder = decoder as? JsonDecoder
                ?: throw IllegalStateException("Can be deserialized only by JSON")
            val element = jsonDecoder.decodeJsonElement()
            // toString gives compact JSON text, so an input of { "a": 1 } is stored as {"a":1} and
            // its original whitespace is lost.
            return LivePrerollJsonHolder(element.toString())
        }
    }

    @Serializable(with = SlotParametersValue.SlotParametersValueSerializer::class)
    sealed class SlotParametersValue {
        @Serializable(with = StringValueSerializer::class)
        data class StringValue(val value: String) : SlotParametersValue()

        @Serializable(with = ObjectValueSerializer::class)
        data class ObjectValue(val value: Map<String, String>) : SlotParametersValue()

        object SlotParametersValueSerializer : KSerializer<SlotParametersValue> {
            override val descriptor = buildClassSerialDescriptor("SlotParametersValue",
                builderAction = {
                    element(
                        "stringValue",
                        SlotParametersValue.StringValueSerializer.descriptor
                    )

                    element(
                        "objectValue",
                        SlotParametersValue.ObjectValueSerializer.descriptor
                    )
                }
            )

            /**
             * The when needs no else branch because SlotParametersValue is sealed and has exactly
             * these two subtypes.
             */
            override fun serialize(encoder: Encoder, value: SlotParametersValue) = when (value) {
                is SlotParametersValue.StringValue -> encoder.encodeSerializableValue(
                    SlotParametersValue.StringValueSerializer,
                    value
                )

                is SlotParametersValue.ObjectValue -> encoder.encodeSerializableValue(
                    SlotParametersValue.ObjectValueSerializer,
                    value,
                )
            }

            // Tries the map form first and falls back to a plain string.
            override fun deserialize(decoder: Decoder): SlotParametersValue {
                // For example, {"k":"v"} decodes as ObjectValue(k=v). A plain "abc" fails as a
                // map, so the catch decodes it as StringValue("abc").
                return try {
                    decoder.decodeSerializableValue(SlotParametersValue.ObjectValueSerializer)
                } catch (e: Exception) {
                    // If the string attempt fails too, its exception reaches the caller and the
                    // map failure is dropped.
                    decoder.decodeSerializableValue(SlotParametersValue.StringValueSerializer)
                }
            }
        }

        object StringValueSerializer : KSerializer<SlotParametersValue.StringValue> {
            /**
             * Reusing the built-in String descriptor makes StringValue appear as a plain string
             * primitive.
             */
            override val descriptor = String.serializer().descriptor

            override fun serialize(encoder: Encoder, value: SlotParametersValue.StringValue) {
                encoder.encodeString(value.value)
            }

            override fun deserialize(decoder: Decoder): SlotParametersValue.StringValue {
                return SlotParametersValue.StringValue(decoder.decodeString())
            }
        }

        object ObjectValueSerializer : KSerializer<SlotParametersValue.ObjectValue> {
            /**
             * The map descriptor matches the shape that serialize writes and deserialize reads.
             */
            override val descriptor =
                MapSerializer(String.serializer(), String.serializer()).descriptor

            override fun serialize(encoder: Encoder, value: SlotParametersValue.ObjectValue) {
                // The value's map is written directly as a JSON object, with no wrapper field
                // around it.
                encoder.encodeSerializableValue(
                    MapSerializer(String.serializer(), String.serializer()),
                    value.value
                )
            }

            override fun deserialize(decoder: Decoder): SlotParametersValue.ObjectValue {
                // Any non-string value inside the object makes this decode fail, which sends the
                // parent serializer to its string fallback.
                return SlotParametersValue.ObjectValue(
                    decoder.decodeSerializableValue(
                        MapSerializer(String.serializer(), String.serializer())
                    )
                )
            }
        }
    }
}

fun Map<String, VideoAdsConfigurationResponse.SlotParametersValue>.flatten(flattenObject: Boolean): Map<String, Any> {
    // If two entries end up with the same key, associate keeps the later one.
    return this
        .asSequence()
        .mapNotNull { (key, value) ->
            when(value) {
                is VideoAdsConfigurationResponse.SlotParametersValue.StringValue -> {
                    // A string value keeps its own key.
                    mapOf<String, Any>(key to value.value)
                }
                is VideoAdsConfigurationResponse.SlotParametersValue.ObjectValue -> {
                    // Key "a" holding {"b": 1} gives "a_b" when flattenObject is true, else "b";
                    // other value kinds yield null and are dropped.
                    value.value.asSequence().associate {
                        (k, v) -> (if (flattenObject) "${key}_$k" else k) to v
                    }
                }
                else -> null
            }
        }
        .flatMap { it.entries }
        .associate { it.key to it.value }
}
