package com.cylara.identity.network

/**
 * The server does not like the request.
 */
data class ServerError internal constructor(
    val errorType: ServerErrorType,
    private val idmTxRef: String,
    val code: Int,
    val message: String,
    val description: String
) : Response<Nothing>()
