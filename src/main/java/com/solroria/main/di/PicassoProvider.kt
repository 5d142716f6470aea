/*
 * Builds a new Picasso instance on every call for the Context captured at construction, with debug
 * indicators turned off.
 */
package com.solroria.main.di

import android.content.Context

import com.squareup.picasso.Picasso

import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal class PicassoProvider(private val context: Context) :
    (NoArgSimpleBindingKodein<*>) -> Picasso {
    override fun invoke(bindingKodein: NoArgSimpleBindingKodein<*>) = Picasso.Builder(context)
        .indicatorsEnabled(false)
        .build()
}
