/*
 * Binding function that constructs a new InMemoryCookieJar on every call; it reads nothing from
 * the binding receiver.
 */
package com.solroria.main.di

import com.solroria.main.http.InMemoryCookieJar

import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object InMemoryCookieJarProvider : (NoArgSimpleBindingKodein<*>) -> InMemoryCookieJar {
    override fun invoke(bindingKodein: NoArgSimpleBindingKodein<*>) = InMemoryCookieJar()
}
