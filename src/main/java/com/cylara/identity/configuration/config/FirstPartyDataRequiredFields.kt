/*
 * Describes the remote config entry holding the first-party data field list, which
 * ObjectRemoteConfig.getValue decodes from JSON with the serializer below.
 */
package com.cylara.identity.configuration.config

import com.cylara.identity.model.DataInputFieldConfiguration
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer

/***
 * List of fields to be presented in first-party data input flow.
 */
object FirstPartyDataRequiredFields : ObjectRemoteConfig<List<DataInputFieldConfiguration>> {
    override val key: String = "firstPartyDataFieldsConfiguration"
    /**
     * Returned when the key is absent or its JSON cannot be decoded.
     */
    override val defaultValue: List<DataInputFieldConfiguration> = emptyList()
    override val serializer: KSerializer<List<DataInputFieldConfiguration>> =
        ListSerializer(DataInputFieldConfiguration.serializer())
}
