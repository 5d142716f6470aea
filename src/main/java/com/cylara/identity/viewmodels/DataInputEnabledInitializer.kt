/*
 * Lazy initializer that asks remote config whether the first-party data input flow is on.
 */
package com.cylara.identity.viewmodels

internal class DataInputEnabledInitializer(
    private val viewModel: DataInputViewModel,
) : () -> Boolean {
    override fun invoke(): Boolean = viewModel.remoteConfigDataSource.isFirstPartyDataInputFlowEnabled()
}
