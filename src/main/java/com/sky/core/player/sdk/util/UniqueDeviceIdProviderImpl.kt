/*
 * Reads the device unique ID property from a Widevine MediaDrm instance and returns it as URL-safe
 * Base64 with no padding and no line breaks. Each request opens a new MediaDrm from the injected
 * factory and closes it in finally, even when a step fails. A device that rejects the property
 * yields an empty string, while an unsupported scheme becomes DrmError.
 */
package com.sky.core.player.sdk.util

import android.media.MediaDrm
import android.media.UnsupportedSchemeException
import android.util.Base64
import androidx.media3.common.C
import com.sky.core.player.sdk.exception.DrmError

internal class UniqueDeviceIdProviderImpl(
    private val mediaDrmProvider: () -> MediaDrm = { MediaDrm(C.WIDEVINE_UUID) }
) : UniqueDeviceIdProvider {
    /**
     * Returns a device unique id or an empty array, if the device does not support
     * the device unique id.
     */
    private fun getUniqueDeviceId(drm: MediaDrm): ByteArray = try {
        drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
    } catch (e: MediaDrm.MediaDrmStateException) {
        EMPTY_DEVICE_ID
    } catch (e: IllegalArgumentException) {
        EMPTY_DEVICE_ID
    }

    private fun encodeId(id: ByteArray): String =
        if (id.isEmpty()) {
            ""
        } else {
            // The URL_SAFE flag emits '-' and '_' in place of '+' and '/', so the result can be
            // used in URLs without escaping.
            Base64.encodeToString(id, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
        }

    private fun getDrmDeviceIdInternal(): String {
        var drm: MediaDrm? = null

        return try {
            drm = mediaDrmProvider()
            val handle = getUniqueDeviceId(drm)
            encodeId(handle)
        } catch (e: UnsupportedSchemeException) {
            throw DrmError("DrmNotSupported")
        } finally {
            drm?.safeClose()
        }
    }

    override fun getDrmDeviceId(): String {
        // Locking on the companion object rather than this serializes calls across all instances
        // of the class.
        synchronized(Companion) {
            return getDrmDeviceIdInternal()
        }
    }

    private companion object {
        private val EMPTY_DEVICE_ID = ByteArray(0)
    }
}
