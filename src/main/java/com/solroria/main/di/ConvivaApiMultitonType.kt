/*
 * Subclassing TypeReference captures ConvivaApi as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.adinsertion.analytics.ConvivaApi
import org.kodein.di.TypeReference

class ConvivaApiMultitonType : TypeReference<ConvivaApi>()
