/*
 * Type token that lets Kodein key bindings on the HlsPlaylistInterceptor type.
 */
package com.solroria.main.di

import com.solroria.main.parser.HlsPlaylistInterceptor

import org.kodein.di.TypeReference

class HlsPlaylistInterceptorTypeRef : TypeReference<HlsPlaylistInterceptor>()
