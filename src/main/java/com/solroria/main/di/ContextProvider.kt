/*
 * Binding function that returns, on every call, the same Context passed to its constructor, and
 * ignores the binding receiver.
 */
package com.solroria.main.di

import android.content.Context

import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal class ContextProvider(private val context: Context) : (NoArgSimpleBindingKodein<*>) -> Context {
    override fun invoke(bindingKodein: NoArgSimpleBindingKodein<*>): Context {
        return context
    }
}
