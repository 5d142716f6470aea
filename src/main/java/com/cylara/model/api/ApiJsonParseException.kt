package com.cylara.model.api

/**
 * Raised when the API returns data that [Api] doesn't know how to handle. */
class ApiJsonParseException(message: String, wrapped: Throwable? = null) :
    ApiException(message, wrapped)
