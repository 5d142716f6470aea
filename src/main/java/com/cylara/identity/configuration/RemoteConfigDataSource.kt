/*
 * Extends the common flag source with an accessor that reads the first-party data field list
 * through its own lazily injected remote config provider.
 */
package com.cylara.identity.configuration

import com.cylara.identity.configuration.config.FirstPartyDataRequiredFields
import org.koin.core.component.inject

class RemoteConfigDataSource(): RemoteConfigDataSourceCommon() {
    // Launch Darkly
    private val remoteConfigProvider : RemoteConfigProvider by inject()

    /**
     * Registration first party data fields configuration.
     */
    fun firstPartyDataInputConfiguration() = FirstPartyDataRequiredFields.getValue(remoteConfigProvider)
}
