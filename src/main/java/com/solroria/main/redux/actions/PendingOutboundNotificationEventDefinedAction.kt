/*
 * Wraps a pending outbound NotificationEvent in a ReKotlin action for dispatch.
 */
package com.solroria.main.redux.actions

import com.solroria.main.events.NotificationEvent

import org.rekotlin.Action

class PendingOutboundNotificationEventDefinedAction(val pendingEvent: NotificationEvent): Action
