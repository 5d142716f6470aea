/*
 * Type token for EventStatusDelegate, resolved under the EVENT_STATUS_DELEGATE tag.
 */
package com.solroria.main.di

import com.solroria.adinsertion.components.EventStatusDelegate

import org.kodein.di.TypeReference

internal object EventStatusDelegateTypeRef : TypeReference<EventStatusDelegate>()
