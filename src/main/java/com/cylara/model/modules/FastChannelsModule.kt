/*
 * Deserialized module that carries an optional header and a list of fast-channel items; every
 * property stays null when the source omits it.
 */
package com.cylara.model.modules

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.cylara.model.structures.FastChannelItem

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = FastChannelsModule::class)
class FastChannelsModule : Module() {

    var header: String? = null
    var items: List<FastChannelItem>? = null
    var showBlinkingDot: Boolean? = null

}
