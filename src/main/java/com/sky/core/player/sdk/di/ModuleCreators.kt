/*
 * The creators the decompiled-form modules (ConnectionMonitorModule, BookmarkModule,
 * CapabilitiesModule) hand their bindings: each builds one instance from the container.
 */
package com.sky.core.player.sdk.di

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.sky.core.player.sdk.bookmark.BookmarkService
import com.sky.core.player.sdk.sessionController.SessionCapabilities
import com.sky.core.player.sdk.sessionController.SessionCapabilitiesArgs
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.FileAccessProviderImpl
import java.util.Timer
import org.kodein.di.bindings.BindingDI
import org.kodein.di.DIAware
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

internal object TimerProvider : (NoArgBindingDI<Any>) -> Timer {
    override fun invoke(di: NoArgBindingDI<Any>): Timer = Timer()
}

/** A request for networks that reach the internet. */
internal object NetworkRequestProvider : (NoArgBindingDI<Any>) -> NetworkRequest {
    override fun invoke(di: NoArgBindingDI<Any>): NetworkRequest =
        NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
}

internal object ConnectivityManagerProvider : (NoArgBindingDI<Any>) -> ConnectivityManager {
    override fun invoke(di: NoArgBindingDI<Any>): ConnectivityManager =
        di.instance<Context>("APPLICATION_CONTEXT").getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
}

internal object BookmarkServiceProvider : (NoArgBindingDI<Any>) -> BookmarkService {
    override fun invoke(di: NoArgBindingDI<Any>): BookmarkService = BookmarkService(di.instance<DIAware>("CORE_INJECTOR"))
}

internal object FileAccessProviderFactory : (NoArgBindingDI<Any>) -> FileAccessProviderImpl {
    override fun invoke(di: NoArgBindingDI<Any>): FileAccessProviderImpl = FileAccessProviderImpl()
}

/** A session's capabilities: the player's, seen through the session's item and options. */
internal object SessionCapabilitiesFactory : (BindingDI<Any>, SessionCapabilitiesArgs) -> SessionCapabilities {
    override fun invoke(di: BindingDI<Any>, args: SessionCapabilitiesArgs): SessionCapabilities =
        SessionCapabilities(args.sessionOptions, args.sessionItem, di.instance<Capabilities>("PLAYER_CAPABILITIES"))
}
