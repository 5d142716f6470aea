/*
 * Turns a lambda written against a Multi3 receiver into a plain three-argument function. Each call
 * packs all three arguments into a Multi3 tagged with a reified type token, then runs the lambda
 * on that Multi3.
 */
package com.solroria.main

import org.kodein.di.Multi3
import org.kodein.di.TT
import org.kodein.di.TypeReference

internal object AuthApplierFactory {
    /* Wraps a factory taking a Multi3 receiver into a three-argument function. */
    inline operator fun <reified A1, reified A2, reified A3, reified R> invoke(noinline create: Multi3<A1, A2, A3>.()->R) = { a1: A1, a2: A2, a3: A3 ->
        val token = object : TypeReference<Multi3<A1, A2, A3>>() {}
        create.invoke(Multi3(a1, a2, a3, TT(token)))
    }
}
