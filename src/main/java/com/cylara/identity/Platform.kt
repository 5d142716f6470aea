package com.cylara.identity

import java.util.UUID

/** The platform this SDK runs on, as it is named in analytics and remote-config attributes. */
object Platform {
    fun name(): String = "Android"
}

/** The Android build of the SDK: header names that differ per platform follow this. */
fun isIos(): Boolean = false

/** A fresh random id, e.g. for the IDM transaction reference of each request. */
fun makeUUID(): String = UUID.randomUUID().toString()
