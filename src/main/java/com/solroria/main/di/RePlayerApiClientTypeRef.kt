/*
 * ApiClient type token; combined with the API_CLIENT tag, it matches the Leap and Nbcs lookups.
 */
package com.solroria.main.di

import com.solroria.common.api.ApiClient

import org.kodein.di.TypeReference

internal object RePlayerApiClientTypeRef : TypeReference<ApiClient>()
