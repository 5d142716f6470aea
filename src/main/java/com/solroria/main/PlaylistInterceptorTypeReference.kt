/*
 * Supplies a Kodein type token whose subclassing keeps the PlaylistInterceptor type readable at
 * runtime.
 */
package com.solroria.main

import com.solroria.main.parser.PlaylistInterceptor

import org.kodein.di.TypeReference

class PlaylistInterceptorTypeReference: TypeReference<PlaylistInterceptor>()
