package com.cylara.identity.network

/** The outcome of one IDM call: [ServerOk], [ServerError], [NetworkError] or [ResponseFormatError]. */
sealed class Response<out T>

/** The call did not reach the server or got no usable HTTP answer. */
class NetworkError(e: Exception) : Response<Nothing>() {
    val exception: Exception = e

    override fun toString(): String = "NetworkError(exception=$exception)"
}

/** Thrown by getResultOrThrow for any response that is not a [ServerOk]. */
class ResponseException(
    message: String?,
    cause: Throwable?,
    val response: Response<*>,
) : Exception(message, cause)

/** A response whose error side is typed by the call that made it. */
typealias IDMResponse<T, E> = Response<T>

/** The error families of the IDM calls. */
interface IDMError
interface RegisterError : IDMError
interface SessionError : IDMError
interface ProfileError : IDMError
interface SendPasswordResetEmailError : IDMError
interface GetPasswordResetTokenError : IDMError
