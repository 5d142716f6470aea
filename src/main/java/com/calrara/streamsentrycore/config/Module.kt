/*
 * Immutable, Java-serializable bundle of authentication parameters that can only be set through
 * the constructor, with defaults of empty strings, zero poll counts and an empty resource list.
 */
package com.calrara.streamsentrycore.config

import java.io.Serializable
import java.util.ArrayList

/**
 * Each default call builds a new ArrayList, so instances never share one resources list, though
 * that list is still mutable despite val.
 */
class Module (
    val requestorId: String = "",
    val DPIMUrl: String = "",
    val adobeEnvironment: String = "",
    val appId: String = "",
    val server: String = "",
    val publicKey: String = "",
    val privateKey: String = "",
    val appKey: String ="",
    val secretKey: String = "",
    val pollInterval: Int = 0,
    val pollAttempts: Int = 0,
    val activationUrl: String = "",
    val deviceType: String = "",
    val tokenValidator: String = "",
    val softwareStatement: String = "",
    val resources: ArrayList<String> = arrayListOf()
) : Serializable
