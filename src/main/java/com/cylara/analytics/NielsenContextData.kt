package com.cylara.analytics

/** Keys and values of the Nielsen static (page) metadata. */
enum class NielsenContextData(val value: String) {
    TYPE("type"),
    TYPE_STATIC("static"),
    SECTION("section"),
    ASSET_ID("assetid"),
    SEG_A("segA"),
    SEG_B("segB"),
    SEG_C("segC")
}
