/*
 * Moshi adapter for the DMA data source: the feed gives "dma" as one string of codes joined by
 * '+' ("501+803"); it becomes the Dma's list of codes. A part that is not a number leaves the list
 * unset, as the Java generation's DmaDeserializer did.
 */
package com.solroria.main.datasources.dma

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import timber.log.Timber

class DmaAdapter {

    /** The feed's shape of a Dma. */
    data class DmaJson(val dma: String? = null, val city: String? = null)

    @FromJson
    fun fromJson(json: DmaJson): Dma {
        val codes = try {
            json.dma?.takeIf { it.isNotEmpty() }?.split("+")?.map { it.trim().toInt() }
        } catch (e: NumberFormatException) {
            Timber.e(e, "Error deserializing dma")
            null
        }
        return Dma(codes, json.city)
    }

    @ToJson
    fun toJson(dma: Dma): DmaJson = DmaJson(dma.dma?.joinToString("+"), dma.city)
}
