/*
 * Cold flow that maps each upstream last-name string to the result of validateLastFirstName.
 * Nothing runs until it is collected, and each collector subscribes upstream anew.
 */
package com.cylara.identity.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LastNameValidityFlow(
    private val model: DataInputViewModel,
    private val upstream: Flow<String>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { collector.emit(model.validateLastFirstName(it)) }
    }
}
