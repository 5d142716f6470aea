/*
 * Subclassing TypeReference captures EventStatusHandler as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.main.components.EventStatusHandler
import org.kodein.di.TypeReference

class EventStatusHandlerSingletonType : TypeReference<EventStatusHandler>()
