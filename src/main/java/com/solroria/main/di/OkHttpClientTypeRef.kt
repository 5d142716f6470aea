/*
 * Type token that lets Kodein key bindings on the OkHttpClient type, read by Kodein from its
 * superclass.
 */
package com.solroria.main.di

import okhttp3.OkHttpClient

import org.kodein.di.TypeReference

class OkHttpClientTypeRef : TypeReference<OkHttpClient>()
