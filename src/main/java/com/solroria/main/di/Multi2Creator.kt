/*
 * Adapts a plain three-parameter creator to Kodein's keyed factory shape, so the binding gets the
 * key's parts separately.
 */
package com.solroria.main.di

import org.kodein.di.Multi2
import org.kodein.di.bindings.SimpleBindingKodein

/**
 * Unpacks a two-argument multiton key and passes its arguments to the creator
 */
class Multi2Creator(private val creator: (SimpleBindingKodein<*>, Any?, Any?) -> Any) :
    (SimpleBindingKodein<*>, Multi2<*, *>) -> Any {

    /**
     * The parts arrive as Any?, so the creator must cast them itself.
     */
    override fun invoke(bindingKodein: SimpleBindingKodein<*>, key: Multi2<*, *>): Any {
        return creator(bindingKodein, key.a1, key.a2)
    }
}
