/*
 * Type token for PlaylistMultiCdnGenerator, kept separate from PlaylistMultiCdnGeneratorTypeRef.
 */
package com.solroria.main.di

import com.solroria.main.parser.PlaylistMultiCdnGenerator

import org.kodein.di.TypeReference

class PlaylistMultiCdnGeneratorInstanceTypeRef : TypeReference<PlaylistMultiCdnGenerator>()
