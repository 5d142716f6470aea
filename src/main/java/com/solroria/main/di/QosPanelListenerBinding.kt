/*
 * No-argument Kodein factory that constructs a new QosPanelListener on each call, ignoring the
 * binding context it receives.
 */
package com.solroria.main.di

import com.solroria.main.qos.QosPanelListener
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object QosPanelListenerBinding : (NoArgSimpleBindingKodein<*>) -> QosPanelListener {
    override fun invoke(bindingKodein: NoArgSimpleBindingKodein<*>) = QosPanelListener()
}
