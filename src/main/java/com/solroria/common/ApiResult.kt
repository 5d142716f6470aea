/*
 * Gives call results one closed type with three outcomes: a value, an error, or nothing, so
 * callers branch with an exhaustive `when` instead of null checks. The companion factories turn a
 * nullable value into either Success or Failure, or Success or Empty. `mapSuccessType` then
 * changes only the success payload and passes the other two cases through unchanged, so transforms
 * can be chained without unwrapping.
 */
package com.solroria.common

import kotlin.reflect.KClass

/**
 * A generic wrapper result type that signals success, failure, or empty (all without null)
 *
 * @param T refers to the data type of the success result.
 * @param E refers to the data type of the error that will be a failure result.
 */
sealed class ApiResult<out T : Any, out E : Any> {

    /**
     * This produces a new transformed instance of the [ApiResult] depending on what the current
     * instance is. If the instance is an instance of [Success] then return a transformed copy of
     * the [value]. If the instance is an instance of [Failure] then keep the value unmodified and
     * return it back because it is an error. [Empty] is also the same just passing back an empty
     * instance.
     */
    fun <R : Any> mapSuccessType(transform: (T) -> R): ApiResult<R, E> =
        when (this) {
            is Success -> Success(transform(value))
            is Failure -> Failure(error)
            is Empty -> Empty
        }

    /**
     * Success and Failure fill the unused type parameter with Nothing, and because T and E are
     * `out`, Success<Int> fits any ApiResult<Int, E> and Failure<Throwable> fits any ApiResult<T,
     * Throwable>.
     */
    data class Success<out T: Any>(val value: T) : ApiResult<T, Nothing>()
    data class Failure<out E: Any>(val error: E) : ApiResult<Nothing, E>()
    /**
     * Empty is a single object, so it carries no data, and every empty result is the same
     * instance.
     */
    object Empty : ApiResult<Nothing, Nothing>()

    companion object {
        /**
         * Creates a failure result message describing what object was returned as a null object.
         */
        private fun <T: Any> buildNullFailureMessage(kClass: KClass<T>): String =
            kClass.simpleName + " was returned as a null object."

        /**
         * A factory for creating an [ApiResult] object that signals success or failure depending
         * on if [value] was null or not.
         *
         * @param kClass The [value] Class Kotlin reflection that was passed as a paramter.
         * @param value The potentially nullable object to create the result from.
         * @param overrideErrorMessage An alternative error message to set the [ApiResult.Failure]
         * error property to. Defaults to an empty string.
         * @return ApiResult A [ApiResult.Success] if the [value] is non-null or [ApiResult.Failure]
         * if the [value] is null.
         */
        fun <T: Any> successOrFailureIfNull(kClass: KClass<T>,
                                            value: T?, overrideErrorMessage: String = ""):
                ApiResult<T, Throwable> =
            if (value != null) {
                // A non-null argument is smart-cast to T here, so Success holds a non-null value.
                Success(value)
            } else {
                // An empty override string falls back to the generated text, so
                // successOrFailureIfNull(String::class, null) fails with "String was returned as a
                // null object." while any non-empty override is used word for word.
                Failure(Throwable(
                    if (overrideErrorMessage.isEmpty()) buildNullFailureMessage(kClass) else overrideErrorMessage))
            }

        /**
         * A factory for creating an [ApiResult] object that signals with [ApiResult.Success] or
         * [ApiResult.Empty] depending on if [value] was or was not null.
         *
         * @param value The potentially nullable object to create the result from.
         * @return ApiResult A [ApiResult.Success] if the [value] is non-null or [ApiResult.Empty]
         * if the [value] is null.
         */
        fun <T: Any> successOrEmptyIfNull(value: T?): ApiResult<T, Nothing> =
            if (value != null) Success(value) else Empty
    }

}
