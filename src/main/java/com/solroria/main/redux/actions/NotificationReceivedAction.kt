/*
 * Wraps a received non-null Notification in a ReKotlin action for dispatch.
 */
package com.solroria.main.redux.actions

import com.solroria.common.models.leap.Notification

import org.rekotlin.Action

class NotificationReceivedAction(val notification: Notification): Action
