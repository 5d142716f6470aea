/*
 * Cold flow that maps each upstream gender value, null included, through validateGender. It runs
 * only while collected.
 */
package com.cylara.identity.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GenderValidityFlow(
    private val model: DataInputViewModel,
    private val upstream: Flow<String?>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { collector.emit(model.validateGender(it)) }
    }
}
