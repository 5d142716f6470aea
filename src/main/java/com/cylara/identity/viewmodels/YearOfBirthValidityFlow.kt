/*
 * Cold flow that maps each upstream year, null included, through validateYearOfBirth. Nothing runs
 * until a collector subscribes.
 */
package com.cylara.identity.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class YearOfBirthValidityFlow(
    private val model: DataInputViewModel,
    private val upstream: Flow<Int?>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { collector.emit(model.validateYearOfBirth(it)) }
    }
}
