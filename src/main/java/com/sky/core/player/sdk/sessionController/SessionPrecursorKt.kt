/*
 * Treats two session items as the same when their common-form identifiers are equal, ignoring
 * every other field.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.common.ovp.toCommon
import com.sky.core.player.sdk.data.SessionItem

internal fun SessionItem.isSame(sessionItem: SessionItem): Boolean {
    return this.toCommon().identifier == sessionItem.toCommon().identifier
}
