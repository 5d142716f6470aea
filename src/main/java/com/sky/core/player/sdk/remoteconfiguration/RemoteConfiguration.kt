/*
 * Models a configuration snapshot and builds one from a JSON stream, mapping every parse failure
 * to a typed configuration exception. deserialize delegates to doDeserialize. doDeserialize lets
 * Gson build the object, then uses reflection to check that each @Required constructor parameter
 * holds a non-null value. It finally stamps the caller's path onto the result. Callers therefore
 * only need to handle RemoteConfigurationException variants.
 */
package com.sky.core.player.sdk.remoteconfiguration

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import com.sky.core.player.sdk.common.DeviceCapability
import com.sky.core.player.sdk.common.DeviceCapabilityType
import com.sky.core.player.sdk.remoteconfiguration.exception.RemoteConfigurationException
import java.io.EOFException
import java.io.InputStream
import java.io.InputStreamReader
import java.text.ParseException
import java.util.Date
import kotlin.reflect.KClass
import kotlin.reflect.KParameter
import kotlin.reflect.KProperty1
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.full.valueParameters

@Keep
data class RemoteConfiguration(
    @Required val commitHash: String,
    @Required val commitHashShort: String,
    @Required val timestamp: Date,
    @Required val mobileCapabilities: Map<DeviceCapabilityType, DeviceCapability>,
    @Required val source: Source = Source.DEFAULT,
    var path: String? = null
) {

    companion object {
        fun deserialize(
            gson: Gson,
            input: InputStream,
            source: Source,
            path: String? = null,
            statusCode: Int? = null
        ): RemoteConfiguration {
            return try {
                doDeserialize(gson, input, path, source, statusCode)
            } catch (exception: Exception) {
                // IllegalArgumentException and JsonParseException are RuntimeExceptions, so their
                // branch must precede the RuntimeException branch or they would become Unknown;
                // other checked exceptions are rethrown unchanged.
                when (exception) {
                    is EOFException -> throw RemoteConfigurationException.Empty(
                        source, statusCode, exception, path
                    )
                    is IllegalArgumentException, is JsonParseException, is MalformedJsonException, is ParseException -> {
                        throw RemoteConfigurationException.Invalid(
                            source, statusCode, exception, path
                        )
                    }
                    is RuntimeException -> throw RemoteConfigurationException.Unknown(
                        source, statusCode, exception, path
                    )
                    else -> throw exception
                }
            }
        }

        @Suppress("SameParameterValue")
        private fun doDeserialize(
            gson: Gson,
            stream: InputStream,
            path: String?,
            source: Source,
            statusCode: Int?
        ) = gson.newJsonReader(InputStreamReader(stream)).use { reader ->
            reader.takeIf { it.hasNext() }?.let { validReader ->
                val json = gson.fromJson<JsonObject>(validReader, JsonObject::class.java)
                json.addProperty("source", source.name)
                gson.fromJson<RemoteConfiguration>(json, RemoteConfiguration::class.java)
                    .also { config ->
                        config::class.primaryConstructor!!.valueParameters.forEach { parameter ->
                            if (isPropertyInvalid(parameter, config)) {
                                // For example, a document without timestamp leaves that field null
                                // and yields "timestamp is missing or null", which deserialize
                                // reports as Invalid.
                                throw IllegalArgumentException("${parameter.name} is missing or null")
                            }
                        }
                        // path is not @Required and is always overwritten with the argument, so
                        // any path in the JSON is discarded.
                        config.path = path
                    }
            } ?: throw RemoteConfigurationException.Empty(source, statusCode, path = path)
        }

        private fun isPropertyInvalid(
            parameter: KParameter,
            config: RemoteConfiguration
        ): Boolean {
            val configType: KClass<out RemoteConfiguration> = config::class

            // Parameters without @Required, such as path, are never treated as invalid.
            val isNullOrMissing = when (parameter.findAnnotation<Required>() != null) {
                true -> {
                    @Suppress("UNCHECKED_CAST")
                    val property =
                        configType.members.first { it.name == parameter.name } as KProperty1<Any, *>
                    val value = property.get(config)

                    value == null
                }

                false -> false
            }

            return isNullOrMissing
        }
    }

    /**
     * The cache tags the configuration parsed from its default stream as DEFAULT.
     */
    @Keep
    enum class Source {
        DEFAULT,
        REMOTE
    }
}
