/*
 * Maps a JSON object of named global parameters one-to-one onto string properties, using Moshi
 * @Json names that match the property names. Every property is a non-null String, so a
 * Kotlin-aware Moshi adapter needs each key present with a string value.
 */
package com.solroria.androidadinsertion.model.vam

import com.squareup.moshi.Json

data class VAMGlobalParameters (
    @Json(name="afid")
    val afid: String,

    @Json(name="caid")
    val caid: String,

    @Json(name="crtp")
    val crtp: String,

    @Json(name="csid")
    val csid: String,

    @Json(name="flag")
    val flag: String,

    @Json(name="metr")
    val metr: String,

    @Json(name="mode")
    val mode: String,

    @Json(name="nw")
    val nw: String,

    @Json(name="prof")
    val prof: String,

    @Json(name="pvrn")
    val pvrn: String,

    @Json(name="resp")
    val resp: String,

    @Json(name="sfid")
    val sfid: String,

    @Json(name="vdur")
    val vdur: String,

    @Json(name="vip")
    val vip: String,

    @Json(name="brand")
    val brand: String,

    @Json(name="vprn")
    val vprn: String,

    @Json(name="vrdu")
    val vrdu: String
)
