/*
 * Cold flow that maps each upstream first-name string to the result of validateFirstName. Nothing
 * runs until it is collected, and each collector subscribes upstream anew.
 */
package com.cylara.identity.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FirstNameValidityFlow(
    private val model: DataInputViewModel,
    private val upstream: Flow<String>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { collector.emit(model.validateFirstName(it)) }
    }
}
