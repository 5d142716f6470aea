/*
 * Each getRandom call returns a fresh UUID.randomUUID() in its standard hyphenated text form.
 */
package com.sky.core.player.sdk.uuid

import java.util.UUID

/** Random (version 4) UUIDs. */
class UUIDServiceImpl : UUIDService {
    override fun getRandom(): String = UUID.randomUUID().toString()
}
