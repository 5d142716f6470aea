/*
 * Adapts a plain four-parameter creator to Kodein's keyed factory shape, so the binding gets the
 * key's parts separately.
 */
package com.solroria.main.di

import org.kodein.di.Multi3
import org.kodein.di.bindings.SimpleBindingKodein

/**
 * Unpacks a three-argument multiton key and passes its arguments to the creator
 */
class Multi3Creator(private val creator: (SimpleBindingKodein<*>, Any?, Any?, Any?) -> Any) :
    (SimpleBindingKodein<*>, Multi3<*, *, *>) -> Any {

    /**
     * Order is kept: a1 through a3 become the creator's second through fourth arguments, each
     * untyped.
     */
    override fun invoke(bindingKodein: SimpleBindingKodein<*>, key: Multi3<*, *, *>): Any {
        return creator(bindingKodein, key.a1, key.a2, key.a3)
    }
}
