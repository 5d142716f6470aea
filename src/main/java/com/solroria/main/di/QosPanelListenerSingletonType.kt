/*
 * Subclassing TypeReference captures QosPanelListener as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.main.qos.QosPanelListener
import org.kodein.di.TypeReference

class QosPanelListenerSingletonType : TypeReference<QosPanelListener>()
