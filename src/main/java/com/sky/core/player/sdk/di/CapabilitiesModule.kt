/*
 * Registers the capability bindings. File access and the override checker are singletons shared
 * across the container, session capabilities are built fresh for each SessionCapabilitiesArgs, and
 * test overrides are bound to one existing object.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.common.AbstractDeviceCapabilityOverrideChecker
import com.sky.core.player.sdk.common.DeviceCapabilityOverrideChecker
import com.sky.core.player.sdk.sessionController.SessionCapabilities
import com.sky.core.player.sdk.sessionController.SessionCapabilitiesArgs
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.FileAccessProvider
import com.sky.core.player.sdk.util.FileAccessProviderImpl
import com.sky.core.player.sdk.util.TestOverrides
import kotlin.Unit
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton

internal object CapabilitiesModule : (DI.Builder) -> Unit {
    override fun invoke(module: DI.Builder) {
        bindCapabilities(module)
    }

    private fun bindCapabilities(module: DI.Builder) {
        module.bind<FileAccessProvider>() with module.singleton<Any, FileAccessProviderImpl>(creator = FileAccessProviderFactory)

        // The binding is tagged SESSION_CAPABILITIES, so a Capabilities lookup must use this tag
        // and pass a SessionCapabilitiesArgs.
        module.bind<Capabilities>("SESSION_CAPABILITIES") with module.factory<Any, SessionCapabilitiesArgs, SessionCapabilities>(SessionCapabilitiesFactory)

        // The player's capabilities, shared by the container; each session's are seen through them.
        module.bind<Capabilities>("PLAYER_CAPABILITIES") with module.singleton<Any, Capabilities>(creator = PlayerCapabilitiesProvider)

        module.bind<DeviceCapabilityOverrideChecker>() with module.singleton<Any, AbstractDeviceCapabilityOverrideChecker>(creator = CapabilitiesOverrideChecker)

        // This binds the existing TestOverrides.instance, which the container hands out as it is
        // and never creates itself.
        module.bind<TestOverrides>() with module.instance(TestOverrides.instance)
    }
}
