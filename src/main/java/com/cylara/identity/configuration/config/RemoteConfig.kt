package com.cylara.identity.configuration.config

import com.cylara.identity.configuration.RemoteConfigProvider

/** One remote-config (LaunchDarkly) flag: its key and the value used until one arrives. */
internal interface RemoteConfig<T> {
    val key: String
    val defaultValue: T
}

/** A true/false flag. */
internal interface BooleanRemoteConfig : RemoteConfig<Boolean> {
    fun getValue(remoteConfigProvider: RemoteConfigProvider): Boolean =
        remoteConfigProvider.getConfig(key, defaultValue)
}
