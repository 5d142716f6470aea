/*
 * Builds the device-capability override checker for the container, choosing by the device type
 * reported by the application context. Fire TV and Android TV each get a caching checker that
 * reads its own raw capabilities resource. Any other device gets a non-caching checker that takes
 * the configuration cache and wraps a caching checker built for the generic Android resource. Fire
 * TV is tested first, so a context that reports both device types gets the Fire TV resource.
 */
package com.sky.core.player.sdk.di

import android.content.Context
import com.sky.core.player.sdk.R
import com.sky.core.player.sdk.common.AbstractDeviceCapabilityOverrideChecker
import com.sky.core.player.sdk.common.CachingDeviceCapabilityOverrideChecker
import com.sky.core.player.sdk.common.NonCachingDeviceCapabilityOverrideChecker
import com.sky.core.player.sdk.common.isAndroidTv
import com.sky.core.player.sdk.common.isFireTV
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.remoteconfiguration.ConfigurationCache
import com.sky.core.player.sdk.util.FileAccessProvider
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

internal object CapabilitiesOverrideChecker : (NoArgBindingDI<*>) -> AbstractDeviceCapabilityOverrideChecker {
    override fun invoke(dkodein: NoArgBindingDI<*>): AbstractDeviceCapabilityOverrideChecker = with(dkodein) { createOverrideChecker(dkodein) }

    private fun createOverrideChecker(scope: NoArgBindingDI<*>): AbstractDeviceCapabilityOverrideChecker {
        // The lookup uses the APPLICATION_CONTEXT tag, so only a Context bound under that tag
        // matches, not an untagged one.
        val context = scope.instance<Context>("APPLICATION_CONTEXT")

        return when {
            context.isFireTV -> {
                CachingDeviceCapabilityOverrideChecker(
                    scope.instance<Context>("APPLICATION_CONTEXT"),
                    scope.instance<Configuration>(),
                    scope.instance<FileAccessProvider>(),
                    R.raw.firetv_device_capabilities
                )
            }

            context.isAndroidTv -> {
                CachingDeviceCapabilityOverrideChecker(
                    scope.instance<Context>("APPLICATION_CONTEXT"),
                    scope.instance<Configuration>(),
                    scope.instance<FileAccessProvider>(),
                    R.raw.androidtv_device_capabilities
                )
            }

            else -> {
                // The outer checker gets the ConfigurationCache, while the inner caching checker
                // still reads android_device_capabilities.
                NonCachingDeviceCapabilityOverrideChecker(
                    scope.instance<ConfigurationCache>(),
                    CachingDeviceCapabilityOverrideChecker(
                        scope.instance<Context>("APPLICATION_CONTEXT"),
                        scope.instance<Configuration>(),
                        scope.instance<FileAccessProvider>(),
                        R.raw.android_device_capabilities
                    )
                )
            }
        }
    }
}
