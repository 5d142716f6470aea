/*
 * Supplies a MediaDrm through the DrmProvider contract, resolving every instance from the Kodein
 * container with a UUID bound under the "mediadrm-uuid" tag. activate needs no setup and completes
 * at once. resetDrm closes the current instance before building a replacement, so after a reset
 * callers work with a fresh MediaDrm.
 */
package com.sky.core.player.sdk.playerEngine.drm

import android.media.MediaDrm
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.util.safeClose
import java.util.UUID
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * [DrmProvider] backed by a [MediaDrm] instance
 */
internal open class MediaDrmProviderImpl(private val kodein: DI) : DrmProvider {

    /**
     * [MediaDrm] instance
     */
    private var mediaDrm: MediaDrm = getNewMediaDrmInstance()

    /**
     * Activates the drm agent, completing immediately
     */
    override fun activate(protection: OVP.Protection, completable: Completable<Unit>) {
        // Nothing to set up, so complete straight away
        completable.onComplete(Unit)
    }

    override fun closeDrm() {
        mediaDrm.safeClose()
    }

    override fun resetDrm() {
        // Closing first releases the old instance while its reference is still held, because the
        // next line overwrites the field.
        closeDrm()
        mediaDrm = getNewMediaDrmInstance()
    }

    /**
     * Gets a new instance of [MediaDrm]
     */
    private fun getNewMediaDrmInstance(): MediaDrm = kodein.direct.run {
        // The scheme UUID is resolved first and then passed as the factory argument that produces
        // the MediaDrm.
        val uuidInstance: UUID = instance(tag = "mediadrm-uuid")
        instance(arg = uuidInstance)
    }
}
