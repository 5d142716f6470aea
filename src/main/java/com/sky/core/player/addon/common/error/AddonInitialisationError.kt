/*
 * An addon that threw while it was initialised: its name and the message.
 */
package com.sky.core.player.addon.common.error

class AddonInitialisationError : Exception() {
    var addonName: String? = null
    override var message: String? = null

    override fun toString(): String = "AddonInitialisationError(addonName=$addonName, message=$message)"
}
