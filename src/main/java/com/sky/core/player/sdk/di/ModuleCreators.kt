/*
 * The creators the decompiled-form modules (ConnectionMonitorModule, BookmarkModule,
 * CapabilitiesModule) hand their bindings: each builds one instance from the container.
 */
package com.sky.core.player.sdk.di

import android.content.Context
import android.media.AudioManager
import android.media.MediaCodecList
import android.media.MediaDrm
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.sky.core.player.sdk.bookmark.BookmarkService
import com.sky.core.player.sdk.sessionController.SessionCapabilities
import com.sky.core.player.sdk.sessionController.SessionCapabilitiesArgs
import com.sky.core.player.sdk.common.DeviceCapabilityOverrideChecker
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.Display4kChecker
import com.sky.core.player.sdk.util.HardwareCapabilitiesImpl
import com.sky.core.player.sdk.util.MediaDrmCapabilities
import com.sky.core.player.sdk.util.PlayerCapabilities
import androidx.core.hardware.display.DisplayManagerCompat
import java.util.UUID
import com.sky.core.player.sdk.util.FileAccessProviderImpl
import java.util.Timer
import org.kodein.di.bindings.BindingDI
import org.kodein.di.DIAware
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

/**
 * Every call builds a new java.util.Timer, and the Timer constructor starts its background thread
 * at once. That thread runs until the holder calls cancel(). The di argument is not read.
 */
internal object TimerProvider : (NoArgBindingDI<Any>) -> Timer {
    override fun invoke(di: NoArgBindingDI<Any>): Timer = Timer()
}

/** A request for networks that reach the internet. */
internal object NetworkRequestProvider : (NoArgBindingDI<Any>) -> NetworkRequest {
    /**
     * A new request on each call. Only the internet capability is added, so a network that offers
     * internet matches whether or not the platform has validated it, because validation is a
     * separate capability.
     */
    override fun invoke(di: NoArgBindingDI<Any>): NetworkRequest =
        NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
}

internal object ConnectivityManagerProvider : (NoArgBindingDI<Any>) -> ConnectivityManager {
    /**
     * The service is looked up on the application context, so it is not tied to any Activity. If
     * the platform returns no service, the cast throws instead of yielding null.
     */
    override fun invoke(di: NoArgBindingDI<Any>): ConnectivityManager =
        di.instance<Context>("APPLICATION_CONTEXT").getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
}

internal object BookmarkServiceProvider : (NoArgBindingDI<Any>) -> BookmarkService {
    /**
     * The service is handed the container tagged "CORE_INJECTOR", not the di this creator is
     * called with, so it resolves its own dependencies from that container.
     */
    override fun invoke(di: NoArgBindingDI<Any>): BookmarkService = BookmarkService(di.instance<DIAware>("CORE_INJECTOR"))
}

internal object FileAccessProviderFactory : (NoArgBindingDI<Any>) -> FileAccessProviderImpl {
    /**
     * Nothing is taken from the container: each call builds a plain FileAccessProviderImpl.
     */
    override fun invoke(di: NoArgBindingDI<Any>): FileAccessProviderImpl = FileAccessProviderImpl()
}

/** A session's capabilities: the player's, seen through the session's item and options. */
internal object SessionCapabilitiesFactory : (BindingDI<Any>, SessionCapabilitiesArgs) -> SessionCapabilities {
    /**
     * Only the container's capabilities tagged "PLAYER_CAPABILITIES" are resolved. The device is
     * not read here, and the options and item come from the arguments rather than from any bound
     * SessionOptions or SessionItem.
     */
    override fun invoke(di: BindingDI<Any>, args: SessionCapabilitiesArgs): SessionCapabilities =
        SessionCapabilities(args.sessionOptions, args.sessionItem, di.instance<Capabilities>("PLAYER_CAPABILITIES"))
}

/**
 * The player's capabilities: the device's decoders, display, audio output and DRM stack (read
 * through the container's build and system property readers, SDK checker and MediaDrm for the
 * "mediadrm-uuid" scheme), allowed or not by the device-capability overrides.
 */
internal object PlayerCapabilitiesProvider : (NoArgBindingDI<Any>) -> Capabilities {
    /**
     * with(di) makes each bare instance() below resolve against the binding container. The type of
     * each one is inferred from the parameter it fills, so the two buildPropProvider arguments are
     * resolved separately.
     */
    override fun invoke(di: NoArgBindingDI<Any>): Capabilities = with(di) {
        val context = instance<Context>("APPLICATION_CONTEXT")
        // One DisplayManagerCompat serves both the hardware capabilities and the 4K display check,
        // so both read displays through the same manager.
        val displayManager = DisplayManagerCompat.getInstance(context)
        // This single checker is shared by MediaDrmCapabilities and HardwareCapabilitiesImpl, so
        // both make the same API-level decisions.
        val sdkChecker = instance<com.sky.core.player.sdk.util.SdkChecker>("sdk-checker")
        // ALL_CODECS lists every codec on the device, including those not meant for regular
        // playback. The MediaDrm comes from the UUID-argument factory, called with the
        // "mediadrm-uuid" scheme.
        PlayerCapabilities(
            buildPropProvider = instance(),
            deviceCapabilityChecker = instance<DeviceCapabilityOverrideChecker>(),
            hardware = HardwareCapabilitiesImpl(
                context = context,
                codecs = MediaCodecList(MediaCodecList.ALL_CODECS),
                buildPropProvider = instance(),
                displayManager = displayManager,
                display4kChecker = Display4kChecker(context, displayManager),
                audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager,
                systemPropertiesProvider = instance(),
                mediaDrmCapabilities = MediaDrmCapabilities(instance<UUID, MediaDrm>(arg = instance<UUID>("mediadrm-uuid")), sdkChecker),
                sdkChecker = sdkChecker,
                testOverrides = instance(),
            ),
        )
    }
}
