package com.torvetia.app.sdk

/** What the measurement SDK stand-in recorded for an app id (its record store is package-private). */
object AppSdkRecords {
    fun of(appId: String): List<String> = SdkUtils.getInstances()[appId]?.recordStore?.records.orEmpty()
}
