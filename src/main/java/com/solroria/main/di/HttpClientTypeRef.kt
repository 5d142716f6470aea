/*
 * Same Call.Factory type as the playlist reference; the HTTP_CLIENT tag selects the binding.
 */
package com.solroria.main.di

import okhttp3.Call

import org.kodein.di.TypeReference

internal object HttpClientTypeRef : TypeReference<Call.Factory>()
