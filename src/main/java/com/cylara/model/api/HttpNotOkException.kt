package com.cylara.model.api

/**
 * API exception class declared in module
 *
 * @param [message] to display when the exception is thrown
 */
internal class HttpNotOkException(message: String) : ApiException(message)
