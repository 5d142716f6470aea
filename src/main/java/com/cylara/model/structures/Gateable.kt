/*
 * Open base holding a nullable gated flag, mapped by Jackson as isGated, initially false.
 */
package com.cylara.model.structures

import com.fasterxml.jackson.annotation.JsonProperty

open class Gateable {

    @JsonProperty("isGated")
    private var isGated: Boolean? = false

    open fun isGated(): Boolean? {
        return isGated
    }

    open fun setGated(gated: Boolean?) {
        isGated = gated
    }
}
