/*
 * ApiClient type token that the Nbcs binding uses with the API_CLIENT tag.
 */
package com.solroria.main.di

import com.solroria.common.api.ApiClient

import org.kodein.di.TypeReference

internal object NbcsApiClientTypeRef: TypeReference<ApiClient>()
