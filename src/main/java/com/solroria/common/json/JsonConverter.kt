/*
 * Turns JSON text or okio sources into Kotlin objects, and objects back into JSON strings, through
 * Moshi, wrapping parse outcomes in ApiResult. A Builder collects custom Moshi adapters, a null
 * strategy, an error strategy and the classes to support. It then builds one Moshi instance and
 * eagerly creates a configured adapter for each registered class. Every conversion looks its
 * adapter up by the class's JVM binary name. A class that is not found gets a Moshi adapter configured
 * the same way, which is appended to the shared list and reused later. Parsing runs through
 * dispatchIoBoundBlock and turns thrown exceptions into failures, while serializing lets them
 * propagate.
 */
package com.solroria.common.json

import com.solroria.common.ApiResult
import com.solroria.common.coroutines.dispatchIoBoundBlock
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okio.BufferedSource
import timber.log.Timber
import kotlin.reflect.KClass
import kotlin.coroutines.cancellation.CancellationException

/**
 * A JSON converter utilizing Moshi to convert JSON to objects.
 *
 * The configurable options utilize the extension functions from Moshi's JsonAdapter class.
 * The supported types should be registered with the builder. A type that was not registered
 * gets an adapter created and cached on first use.
 */
class JsonConverter private constructor(
    private val moshi: Moshi,
    private val config: ConfigurationState,
    private val adapters: MutableList<NamedTypeAdapter<*>>
) {

    /**
     * The reified type parameter supplies the class, so callers write convert<Foo>(json) instead
     * of passing Foo::class.
     */
    suspend inline fun <reified T : Any> convert(json: String): ApiResult<out T, out Throwable> {
        return convert(T::class, json)
    }

    /**
     * Takes a JSON string and a target class type to convert the JSON into using the underlying Moshi library.
     *
     * @param kClass Class type to convert the JSON into
     * @param json String version of the JSON to convert
     *
     * @return an ApiResult type of the class that was converted
     */
    suspend fun <T : Any> convert(kClass: KClass<T>, json: String): ApiResult<out T, out Throwable> {
        // Adapter lookup happens before convertBlock, so if Moshi cannot create an adapter for the
        // class, the exception is thrown to the caller instead of becoming a Failure.
        val adapter = findAdapter(kClass)
        return convertBlock { adapter.fromJson(json) }
    }

    /**
     * Takes a BufferedSource and a target class type to convert the JSON into using the underlying Moshi library.
     * The source is closed once the conversion is done.
     *
     * @param kClass Class type to convert the JSON into
     * @param source BufferedSource version of the JSON to convert
     *
     * @return an ApiResult type of the class that was converted
     */
    suspend fun <T : Any> convert(kClass: KClass<T>, source: BufferedSource): ApiResult<out T, out Throwable> {
        val adapter = findAdapter(kClass)
        // Closing is done in also, after convertBlock has already caught parse exceptions, so the
        // source is closed for both success and failure results; an error from close itself is
        // discarded and never changes the returned result.
        return convertBlock { adapter.fromJson(source) }.also {
            try {
                source.close()
            } catch (_: Throwable) {}
        }
    }

    /**
     * Shared by both convert overloads: the lambda captures the input, runs via
     * dispatchIoBoundBlock, and its nullable result goes to ApiResult.successOrEmptyIfNull, so a
     * JSON null read as null by a nullSafe or serializeNulls adapter is left to that helper rather
     * than treated as an error.
     */
    private suspend fun <T : Any> convertBlock(fromJson: () -> T?): ApiResult<out T, out Throwable> {
        return try {
            val moshiResult = dispatchIoBoundBlock { fromJson() }
            ApiResult.Companion.successOrEmptyIfNull(moshiResult)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Only Exception subclasses are caught, such as Moshi's JsonDataException for a null
            // under REFUSE_NULLS or an unknown name under STRICT, and IOException for malformed
            // input; Errors still propagate.
            ApiResult.Failure(e)
        }
    }

    /**
     * Converts a T object to JSON using the JSON adapter of object T found in this class.
     * If an adapter for the object type T has not already been registered and added, using this function will add it
     * and it will make a best effort pass to the possible JSON adapter for the type provided, configured with this
     * converter's configuration. As such, it is expected that an adapter for the type to convert should already exist.
     *
     * @param value an instance of the T type
     *
     * @return JSON version of the provided object
     */
    inline fun <reified T : Any> unwrapJson(value: T): String {
        return unwrapJson(T::class, value)
    }

    /**
     * Converts a T object to JSON using the JSON adapter of object T found in this class.
     * If an adapter for the object type T has not already been registered and added, using this function will add it
     * and it will make a best effort pass to the possible JSON adapter for the type provided, configured with this
     * converter's configuration. As such, it is expected that an adapter for the type to convert should already exist.
     *
     * @param kClass class of the JSON adapter to use
     * @param value an instance of the kClass type
     *
     * @return JSON version of the provided object
     */
    fun <T : Any> unwrapJson(kClass: KClass<T>, value: T): String {
        // Unlike convert, nothing is caught here, so any exception thrown while writing reaches
        // the caller directly.
        return findAdapter(kClass).toJson(value)
    }

    /**
     * Lookup is a linear scan comparing JVM binary class names, so classes with the same simple
     * name in different packages resolve to their own adapters, and the cast to
     * JsonAdapter<T> is unchecked.
     */
    private fun <T : Any> findAdapter(kClass: KClass<T>): JsonAdapter<T> {
        @Suppress("UNCHECKED_CAST")
        return adapters.firstOrNull { it.simpleName == kClass.java.name }?.adapter as? JsonAdapter<T> ?: run {
            Timber.w("Unknown type adapter for class ${kClass.simpleName}. Please register this type as a known Moshi type conversion adapter with JsonConverter.Builder.registerTypeAdapter.")
            // The fallback adapter gets the same configureAdapter treatment as registered ones, so
            // its null and error behaviour matches the rest of the converter.
            val defaultAdapter = moshi.adapter(kClass.java)
                .configureAdapter(config)
            // Appending caches the adapter, so the warning above is logged only on the first
            // lookup of each unregistered class.
            adapters.add(NamedTypeAdapter(kClass.java.name, defaultAdapter))
            defaultAdapter
        }
    }

    /**
     * The builder for the JsonConverter class.
     *
     * The configurable options utilize the extension functions from Moshi's JsonAdapter class.
     * Custom adapters can be added with [defineCustomAdapter], and the supported types for this library
     * should be registered using [registerTypeAdapter].
     */
    class Builder {
        /**
         * Starts from the ConfigurationState defaults, SERIALIZE_NULLS and LENIENT, when no setter
         * is called.
         */
        private var config = ConfigurationState()
        private val customAdapters = mutableListOf<Any>()
        private val typeAdapters = mutableListOf<NamedType<*>>()

        /**
         * The null strategy to be applied to all the adapters.
         *
         * This API option wraps the following extension functions from Moshi's JsonAdapter class:
         *
         * SERIALIZE_NULLS => serializeNulls()
         * REFUSE_NULLS => nonNull()
         * IGNORE_NULLS => nullSafe()
         *
         * @param nullStrategy the null strategy to utilize by the adapters produced by this build
         *
         * @return a reference to this
         */
        fun setNullStrategy(nullStrategy: NullStrategy): Builder {
            // Each setter replaces the data class via copy, keeping the other strategy; calling a
            // setter twice keeps the last value.
            config = config.copy(nullStrategy = nullStrategy)
            return this
        }

        /**
         * The error strategy to be applied to all the adapters.
         *
         * This API option wraps the following extension functions from Moshi's JsonAdapter class:
         *
         * STRICT => failOnUnknown()
         * LENIENT => lenient()
         *
         * @param errorStrategy the error strategy to utilize by the adapters produced by this build
         *
         * @return a reference to this
         */
        fun setErrorStrategy(errorStrategy: ErrorStrategy): Builder {
            config = config.copy(errorStrategy = errorStrategy)
            return this
        }

        /**
         * Add a custom adapter to the underlying Moshi instance
         *
         * @param any an adapter object
         *
         * @return a reference to this
         */
        fun defineCustomAdapter(any: Any): Builder {
            // Stored as Any because Moshi.Builder.add accepts both JsonAdapter.Factory instances
            // and objects with annotated adapter methods; nothing is checked until build.
            customAdapters.add(any)
            return this
        }

        /**
         * The type that the library should have the capability to convert when processing JSON.
         * This registers the T class type as a possible JSON to Object type that can be
         * converted by the library.
         *
         * @param T the type to be added to the list of known adapters
         *
         * @return a reference to this
         */
        inline fun <reified T : Any> registerTypeAdapter(): Builder = registerTypeAdapter(T::class)

        /**
         * Adds a type to the list of known adapters available in the library
         *
         * @param clazz the class that has a JSON adapter used for conversion
         *
         * @return a reference to this
         */
        fun <T : Any> registerTypeAdapter(clazz: KClass<T>): Builder {
            // Only the JVM binary name and Java class are stored, and the adapter is created in build;
            // registering the same class twice adds two entries, and lookup uses the first.
            typeAdapters.add(NamedType(clazz.java.name, clazz.java))
            return this
        }

        /**
         * Each call creates a fresh Moshi instance and adapter list from the builder's current
         * state, so build can be called repeatedly.
         */
        fun build(): JsonConverter {
            val moshiBuilder = Moshi.Builder()
            // Custom adapters are added first because Moshi consults adapters in the order they
            // were added, so they take precedence over BigDecimalAdapter and over the reflective
            // KotlinJsonAdapterFactory, which comes last as the fallback for Kotlin classes.
            customAdapters.forEach(moshiBuilder::add)

            moshiBuilder.add(BigDecimalAdapter())

            moshiBuilder.add(KotlinJsonAdapterFactory())
            val moshi = moshiBuilder.build()
            // Adapters for registered types are created eagerly here, so a class Moshi cannot
            // handle makes build throw rather than a later conversion; the list is mutable so
            // findAdapter can append to it.
            val adapters = typeAdapters.map { namedType ->
                moshi.adapter(namedType.clazz)
                    .configureAdapter(config)
                    .run { NamedTypeAdapter(namedType.simpleName, this) }
            }.toMutableList()
            // The same config is passed on so adapters created later by findAdapter are configured
            // like these.
            return JsonConverter(moshi, config, adapters)
        }
    }

    /**
     * Chosen through setNullStrategy and mapped to Moshi wrappers in configureAdapter.
     */
    enum class NullStrategy {
        /**
         * Reads and writes null values as null (nullSafe)
         */
        IGNORE_NULLS,

        /**
         * Will print out "null" values in the JSON when unwrapping the JSON
         */
        SERIALIZE_NULLS,

        /**
         * Will throw exceptions when null values are encountered (nonNull)
         */
        REFUSE_NULLS,
    }

    /**
     * Chosen through setErrorStrategy; the two strategies are mutually exclusive because
     * configureAdapter applies exactly one of them.
     */
    enum class ErrorStrategy {
        /**
         * Will throw exceptions when unknown names are encountered (failOnUnknown)
         */
        STRICT,

        /**
         * Will accept malformed JSON where possible (lenient)
         */
        LENIENT,
    }

    /**
     * Builder-side record of a registered class, keyed by the JVM binary name later used for lookup.
     */
    data class NamedType<T>(val simpleName: String, val clazz: Class<T>)
    /**
     * Cache entry pairing a configured adapter with the JVM binary class name that findAdapter
     * matches against.
     */
    data class NamedTypeAdapter<T>(val simpleName: String, val adapter: JsonAdapter<T>)
    data class ConfigurationState(
        val nullStrategy: NullStrategy = NullStrategy.SERIALIZE_NULLS,
        val errorStrategy: ErrorStrategy = ErrorStrategy.LENIENT
    )

    companion object {
        /**
         * The error wrapper is applied first and the null wrapper around it, so with STRICT and
         * REFUSE_NULLS a top-level JSON null is rejected by nonNull before the failOnUnknown
         * adapter reads anything.
         */
        internal fun <T> JsonAdapter<T>.configureAdapter(config: ConfigurationState): JsonAdapter<T> {
            return when (config.errorStrategy) {
                ErrorStrategy.STRICT -> failOnUnknown()
                ErrorStrategy.LENIENT -> lenient()
            }.run {
                when (config.nullStrategy) {
                    // serializeNulls only changes writing, making null properties appear in the
                    // JSON produced by unwrapJson; reading is delegated unchanged.
                    NullStrategy.SERIALIZE_NULLS -> serializeNulls()
                    NullStrategy.REFUSE_NULLS -> nonNull()
                    // nullSafe reads a top-level JSON null as null instead of passing it to the
                    // wrapped adapter, and convertBlock then hands that null to
                    // successOrEmptyIfNull.
                    NullStrategy.IGNORE_NULLS -> nullSafe()
                }
            }
        }
    }
}
