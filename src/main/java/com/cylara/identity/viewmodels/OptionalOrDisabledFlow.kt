/*
 * Passes each upstream validity value through, but emits true for every value while the model
 * reports data input disabled. The flag is checked on each emission.
 */
package com.cylara.identity.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class OptionalOrDisabledFlow(
    private val viewModel: DataInputViewModel,
    private val upstream: Flow<Boolean>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { collector.emit(it || !viewModel.isDataInputEnabled) }
    }
}
