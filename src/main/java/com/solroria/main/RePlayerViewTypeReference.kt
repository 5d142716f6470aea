/*
 * Supplies a Kodein type token whose subclassing keeps the RePlayerView type readable at runtime.
 */
package com.solroria.main

import com.solroria.adinsertion.exoplayer.RePlayerView

import org.kodein.di.TypeReference

class RePlayerViewTypeReference : TypeReference<RePlayerView>()
