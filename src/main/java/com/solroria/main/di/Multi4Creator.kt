/*
 * Adapts a plain five-parameter creator to Kodein's keyed factory shape, so the binding gets the
 * key's parts separately.
 */
package com.solroria.main.di

import org.kodein.di.Multi4
import org.kodein.di.bindings.SimpleBindingKodein

/**
 * Unpacks a four-argument multiton key and passes its arguments to the creator
 */
class Multi4Creator(private val creator: (SimpleBindingKodein<*>, Any?, Any?, Any?, Any?) -> Any) :
    (SimpleBindingKodein<*>, Multi4<*, *, *, *>) -> Any {

    /**
     * Order is kept: a1 through a4 become the creator's second through fifth arguments, each
     * untyped.
     */
    override fun invoke(bindingKodein: SimpleBindingKodein<*>, key: Multi4<*, *, *, *>): Any {
        return creator(bindingKodein, key.a1, key.a2, key.a3, key.a4)
    }
}
