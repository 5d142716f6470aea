package com.cylara.featureflags

/** A remote source of flag values, named by the key the app holds for it. */
interface RemoteConfigProvider {
    val apiKey: String
}

/** LaunchDarkly, reached with a mobile key. */
class LaunchDarkly(override val apiKey: String) : RemoteConfigProvider
