/*
 * Deserialized module that pairs an optional id with a single live video; both stay null when the
 * source omits them.
 */
package com.cylara.model.modules

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.cylara.model.structures.LiveVideo

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = LiveVideoModule::class)
class LiveVideoModule : Module() {

    var id: String? = null
    var item: LiveVideo? = null

}
