/*
 * Type token that lets Kodein key bindings on the OkHttpClient type.
 */
package com.solroria.main.di

import okhttp3.OkHttpClient

import org.kodein.di.TypeReference

class OkHttpClientTypeRef1 : TypeReference<OkHttpClient>()
