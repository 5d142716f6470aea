/*
 * Subclassing TypeReference captures EventStatusDelegate as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.adinsertion.components.EventStatusDelegate
import org.kodein.di.TypeReference

class EventStatusDelegateBindType : TypeReference<EventStatusDelegate>()
