/*
 * Holds a "Marquee" module: an id and an ordered list of MarqueeItem entries.
 */
package com.cylara.model.modules

import com.fasterxml.jackson.annotation.JsonTypeInfo

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = Marquee::class)
class Marquee : Module() {

    var id: String? = null
        private set

    var items: List<MarqueeItem>? = null
        private set
}
