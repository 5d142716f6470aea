/*
 * Type token that lets Kodein key bindings on the HlsPlaylistMultiCdnGenerator type.
 */
package com.solroria.main.di

import com.solroria.main.parser.HlsPlaylistMultiCdnGenerator

import org.kodein.di.TypeReference

class HlsPlaylistMultiCdnGeneratorTypeRef : TypeReference<HlsPlaylistMultiCdnGenerator>()
