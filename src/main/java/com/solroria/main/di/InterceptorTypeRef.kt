/*
 * Type token that lets Kodein key bindings on the OkHttp Interceptor type.
 */
package com.solroria.main.di

import okhttp3.Interceptor

import org.kodein.di.TypeReference

class InterceptorTypeRef : TypeReference<Interceptor>()
