/*
 * A second, separate type token for OkHttpClient, read by Kodein from its superclass.
 */
package com.solroria.main.di

import okhttp3.OkHttpClient

import org.kodein.di.TypeReference

class OkHttpClientTypeRef2 : TypeReference<OkHttpClient>()
