/*
 * Type token for QosListener, paired with the QOS_LISTENER tag when resolved.
 */
package com.solroria.main.di

import com.solroria.main.qos.QosListener

import org.kodein.di.TypeReference

internal object QosListenerTypeRef: TypeReference<QosListener>()
