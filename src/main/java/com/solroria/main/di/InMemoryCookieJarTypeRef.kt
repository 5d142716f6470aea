/*
 * Type token that lets Kodein key bindings on the InMemoryCookieJar type.
 */
package com.solroria.main.di

import com.solroria.main.http.InMemoryCookieJar

import org.kodein.di.TypeReference

class InMemoryCookieJarTypeRef : TypeReference<InMemoryCookieJar>()
