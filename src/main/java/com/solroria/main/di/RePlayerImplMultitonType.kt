/*
 * Subclassing TypeReference captures RePlayerImpl as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.main.player.RePlayerImpl
import org.kodein.di.TypeReference

class RePlayerImplMultitonType : TypeReference<RePlayerImpl>()
