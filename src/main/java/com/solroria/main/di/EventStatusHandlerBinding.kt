/*
 * No-argument Kodein factory that constructs a new EventStatusHandler on each call, ignoring the
 * binding context it receives.
 */
package com.solroria.main.di

import com.solroria.main.components.EventStatusHandler
import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object EventStatusHandlerBinding : (NoArgSimpleBindingKodein<*>) -> EventStatusHandler {
    override fun invoke(bindingKodein: NoArgSimpleBindingKodein<*>) = EventStatusHandler()
}
