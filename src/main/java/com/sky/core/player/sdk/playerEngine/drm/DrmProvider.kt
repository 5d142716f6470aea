/*
 * Sets the contract for a DRM backend: activate it with protection data and a completable, then
 * reset or close it.
 */
package com.sky.core.player.sdk.playerEngine.drm

import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.ovp.OVP

internal interface DrmProvider {
    fun activate(protection: OVP.Protection, completable: Completable<Unit>)

    fun resetDrm()

    fun closeDrm()
}
