/*
 * The DRM bindings of the core container: the DRM provider (MediaDrm based), the Widevine scheme as
 * the "mediadrm-uuid", a new MediaDrm for a scheme on each lookup, and the device's DRM id (read only
 * when first asked for).
 */
package com.sky.core.player.sdk.di

import android.media.MediaDrm
import androidx.media3.common.C
import com.sky.core.player.sdk.playerEngine.drm.DrmProvider
import com.sky.core.player.sdk.playerEngine.drm.MediaDrmProviderImpl
import java.util.UUID
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

internal class DrmMainModule(private val lazyUniqueDeviceId: Lazy<String>) : (DI.Builder) -> Unit {
    override fun invoke(module: DI.Builder) = with(module) {
        bind<DrmProvider>() with singleton { MediaDrmProviderImpl(di) }
        bind<UUID>("mediadrm-uuid") with provider { C.WIDEVINE_UUID }
        bind<MediaDrm>() with factory { uuid: UUID -> MediaDrm(uuid) }
        // A MediaDrm for the bound scheme, for callers that name none (the prefetch manager).
        bind<MediaDrm>() with provider { MediaDrm(instance<UUID>("mediadrm-uuid")) }
        bind<String>("DRM_DEVICE_ID") with singleton { lazyUniqueDeviceId.value }
    }
}
