/*
 * Subclassing TypeReference captures RePlayer as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.main.player.RePlayer
import org.kodein.di.TypeReference

class RePlayerBindType : TypeReference<RePlayer>()
