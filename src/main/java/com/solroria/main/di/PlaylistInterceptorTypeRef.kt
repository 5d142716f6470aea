/*
 * Type token that lets Kodein read PlaylistInterceptor from its generic superclass.
 */
package com.solroria.main.di

import com.solroria.main.parser.PlaylistInterceptor

import org.kodein.di.TypeReference

class PlaylistInterceptorTypeRef : TypeReference<PlaylistInterceptor>()
