/*
 * Kodein type token for a Multi2 that pairs a Context with a RePlayerView. Kodein uses this bundle
 * as the argument of a two-argument factory.
 */
package com.solroria.main

import android.content.Context

import com.solroria.adinsertion.exoplayer.RePlayerView

import org.kodein.di.Multi2
import org.kodein.di.TypeReference

class ContextRePlayerViewMultiTypeReference: TypeReference<Multi2<Context, RePlayerView>>()
