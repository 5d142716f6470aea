/*
 * Another ApiClient token; a lookup is matched by type and tag, not by this object.
 */
package com.solroria.main.di

import com.solroria.common.api.ApiClient

import org.kodein.di.TypeReference

internal object LeapApiClientTypeRef : TypeReference<ApiClient>()
