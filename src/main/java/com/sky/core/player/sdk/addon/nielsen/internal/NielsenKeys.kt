/*
 * The keys of the measurement SDK's configuration and metadata dictionaries.
 */
package com.sky.core.player.sdk.addon.nielsen.internal

/**
 * Each value is the literal key written into the SDK's dictionaries, and several of these keys
 * differ from the entry's name.
 */
internal enum class NielsenKeys(val value: String) {
    AppId("appid"),
    AppName("appname"),
    Sfcode("sfcode"),
    Debug("nol_devDebug"),
    Type("type"),
    AssetId("assetid"),
    ProgrammeName("program"),
    SubBrandName("subbrand"),
    Title("title"),
    ContentName("channelName"),
    Length("length"),
    IsFullEpisode("isfullepisode"),
    AirDate("airdate"),
    /**
     * GraceId and ContentOriginator go out as crossId1 and crossId2, just as ContentName goes out
     * as channelName.
     */
    GraceId("crossId1"),
    ContentOriginator("crossId2"),
    SegB("segB"),
    SegC("segC"),
    AdLoadType("adloadtype"),
    AdModel("adModel"),
}
