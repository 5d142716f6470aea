/*
 * Holds the settings for an analytics addon and builds that addon from the dependency container.
 * createAddon reads device, app and user details from the container and the Android Build fields.
 * It groups them into app, device and user configuration objects and hands them to a dedicated
 * injector. The addon is then resolved from that injector under a tag.
 */
package com.sky.core.player.sdk.addon.ocellus.config

import android.os.Build

import com.sky.core.player.addon.common.Addon
import com.sky.core.player.addon.common.AnalyticsAddonConfiguration
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.DeviceContextImpl
import com.sky.core.player.addon.common.data.ObfuscatedPersonaId
import com.sky.core.player.addon.common.data.ObfuscatedProfileId
import com.sky.core.player.addon.common.factory.AppConfiguration
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.sdk.addon.ocellus.OcellusAddon
import com.sky.core.player.sdk.addon.ocellus.di.OcellusInjector

import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.instanceOrNull

/**
 * To initialize this addon instance you have to call [OcellusAddonConfiguration.createAddon] function.
 */
data class OcellusAddonConfiguration(
  val appName: String? = null,
  val env: OcellusEnvironment,
  val storageType: OcellusStorageType = OcellusStorageType.DATABASE
) : AnalyticsAddonConfiguration {

  /**
   * Mutable and outside the constructor, so these fields are excluded from the data class's
   * equals, hashCode and copy.
   */
  override var disabledForAutoPlayTrailers: Boolean = false
  override var addonName: AddonName = AddonName.Ocellus

  override fun createAddon(di: DI): Addon {
    // The cast requires the bound DeviceContext to be DeviceContextImpl; any other implementation
    // throws ClassCastException.
    val deviceContext = di.direct.instance<DeviceContext>() as DeviceContextImpl
    val context = deviceContext.context
    val applicationVersion = deviceContext.applicationVersion
    val sdkName = deviceContext.sdkName
    val sdkVersion = deviceContext.sdkVersion
    val playerVersion = deviceContext.playerVersion
    val platformName = deviceContext.platformName
    val playerName = deviceContext.playerName
    val ocellusSdkVersion = OcellusAddon.OCELLUS_SDK_VERSION
    val sessionId = di.direct.instance<AppConfiguration>().clientName

    val appConfig = OcellusAppConfiguration(
      applicationVersion,
      sdkName,
      sdkVersion,
      ocellusSdkVersion,
      sessionId,
      playerVersion,
      playerName
    )

    // The device id comes from a string binding tagged DRM_DEVICE_ID, which must exist or
    // resolution fails.
    val deviceConfig = OcellusDeviceConfiguration(
      Build.MANUFACTURER,
      Build.BRAND,
      Build.MODEL,
      Build.VERSION.RELEASE,
      osName(),
      platformName,
      di.direct.instance<String>("DRM_DEVICE_ID")
    )

    // Profile and persona ids are string bindings selected by tag and by an enum argument.
    val userConfig = OcellusUserConfiguration(
      di.direct.instance<ObfuscatedProfileId, String>(
        tag = "OBFUSCATED_PROFILE_ID",
        arg = ObfuscatedProfileId.Conviva
      ),
      di.direct.instance<ObfuscatedPersonaId, String>(
        tag = "OBFUSCATED_PERSONA_ID",
        arg = ObfuscatedPersonaId.Freewheel
      )
    )

    // Asset is optional through instanceOrNull, while proposition must be bound; the addon comes
    // from the new injector's OCELLUS-tagged binding.
    return OcellusInjector(
      ocellusAddonConfiguration = this,
      applicationContext = context,
      ocellusAppConfiguration = appConfig,
      ocellusDeviceConfiguration = deviceConfig,
      ocellusUserConfiguration = userConfig,
      addonManagerDelegate = di.direct.instanceOrNull(),
      proposition = di.direct.instance()
    ).direct.instance(tag = "OCELLUS")
  }

  /**
   * When BASE_OS is empty, the name falls back to "Android".
   */
  private fun osName(): String = Build.VERSION.BASE_OS.ifEmpty { ANDROID_OS }

  private companion object {
    private const val ANDROID_OS = "Android"
  }
}
