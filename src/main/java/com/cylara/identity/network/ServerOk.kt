package com.cylara.identity.network

/**
 * The server likes the request.
 */
data class ServerOk<T> internal constructor(val idmTxRef: String, val result: Any) : Response<T>()
