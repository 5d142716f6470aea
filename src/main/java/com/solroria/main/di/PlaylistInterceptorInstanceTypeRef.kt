/*
 * Type token for PlaylistInterceptor, kept separate from PlaylistInterceptorTypeRef.
 */
package com.solroria.main.di

import com.solroria.main.parser.PlaylistInterceptor

import org.kodein.di.TypeReference

class PlaylistInterceptorInstanceTypeRef : TypeReference<PlaylistInterceptor>()
