/*
 * Type token that lets Kodein key bindings on the ApiClient type.
 */
package com.solroria.main.di

import com.solroria.common.api.ApiClient

import org.kodein.di.TypeReference

class ApiClientTypeRef : TypeReference<ApiClient>()
