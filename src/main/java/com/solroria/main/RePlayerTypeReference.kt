/*
 * Supplies a Kodein type token whose subclassing keeps the RePlayer type readable at runtime.
 */
package com.solroria.main

import com.solroria.main.player.RePlayer

import org.kodein.di.TypeReference

class RePlayerTypeReference: TypeReference<RePlayer>()
