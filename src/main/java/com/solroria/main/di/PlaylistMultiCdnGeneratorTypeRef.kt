/*
 * Type token that lets Kodein look up bindings keyed by PlaylistMultiCdnGenerator.
 */
package com.solroria.main.di

import com.solroria.main.parser.PlaylistMultiCdnGenerator

import org.kodein.di.TypeReference

class PlaylistMultiCdnGeneratorTypeRef : TypeReference<PlaylistMultiCdnGenerator>()
