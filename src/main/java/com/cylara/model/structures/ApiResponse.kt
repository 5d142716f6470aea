package com.cylara.model.structures

/**
 * This class represents a base for all responses that can be cached by ModelStore.
 */
abstract class ApiResponse
