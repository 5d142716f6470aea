/*
 * Builds a ConvivaApi from four caller-supplied arguments, passing them straight through in the
 * same order. The container is received but never read here, so this binding depends on no other
 * binding.
 */
package com.solroria.main.di

import android.content.Context

import com.solroria.adinsertion.analytics.AnalyticsDelegate
import com.solroria.adinsertion.analytics.AnalyticsStateListener
import com.solroria.adinsertion.analytics.ConvivaApi
import com.solroria.adinsertion.analytics.ConvivaData

import org.kodein.di.bindings.SimpleBindingKodein

internal object ConvivaApiBinding :
    (SimpleBindingKodein<Any>, ConvivaData, Context, AnalyticsStateListener, AnalyticsDelegate)
    -> ConvivaApi {
    override operator fun invoke(kodein: SimpleBindingKodein<Any>, data: ConvivaData,
            context: Context, listener: AnalyticsStateListener, delegate: AnalyticsDelegate): ConvivaApi =
        ConvivaApi(data, context, listener, delegate)
}
