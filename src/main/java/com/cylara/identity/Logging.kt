package com.cylara.identity

import co.touchlab.kermit.Logger

/** A logger tagged with the SDK version and the class [T], as the Koin logger factory tags them. */
inline fun <reified T : Any> logger(): Logger =
    Logger.withTag("[IDM-${SharedIdentitySDK.version}] ${T::class.simpleName}")
