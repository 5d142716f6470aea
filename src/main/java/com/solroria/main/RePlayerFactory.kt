/*
 * Turns a lambda written against a Multi2 receiver into a plain two-argument function. Each call
 * packs both arguments into a Multi2 tagged with a reified type token, then runs the lambda on
 * that Multi2.
 */
package com.solroria.main

import org.kodein.di.Multi2
import org.kodein.di.TT
import org.kodein.di.TypeReference

internal object RePlayerFactory {
    /* Wraps a factory taking a Multi2 receiver into a two-argument function. */
    inline operator fun <reified A1, reified A2, reified R> invoke(noinline create: Multi2<A1, A2>.()-> R) = { a1: A1, a2: A2 ->
        val token = object : TypeReference<Multi2<A1, A2>>() {}
        create.invoke(Multi2(a1, a2, TT(token)))
    }
}
