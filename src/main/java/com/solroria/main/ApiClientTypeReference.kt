/*
 * Supplies a Kodein type token whose subclassing keeps the ApiClient type readable at runtime.
 */
package com.solroria.main

import com.solroria.common.api.ApiClient

import org.kodein.di.TypeReference

class ApiClientTypeReference: TypeReference<ApiClient>()
