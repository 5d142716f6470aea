/*
 * Subclassing TypeReference captures QosListener as a generic type token for Kodein.
 */
package com.solroria.main.di

import com.solroria.main.qos.QosListener
import org.kodein.di.TypeReference

class QosListenerBindType : TypeReference<QosListener>()
