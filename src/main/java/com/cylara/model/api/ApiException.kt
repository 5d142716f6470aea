package com.cylara.model.api

/**
 * Base exception for all [Api] exceptions. */
open class ApiException(message: String, wrapped: Throwable? = null) : RuntimeException(message, wrapped)
