/*
 * Response variant holding an exception; getResultOrThrow rethrows it inside ResponseException.
 */
package com.cylara.identity.network

data class ResponseFormatError(val exception: Exception): Response<kotlin.Nothing>()
