/*
 * Subclassing TypeReference captures RePlayerView as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.adinsertion.exoplayer.RePlayerView
import org.kodein.di.TypeReference

class RePlayerViewMultitonType : TypeReference<RePlayerView>()
