/*
 * Models one video source with nullable fields, where the playback URL is derived from an explicit
 * custom URL or else the first primary CDN entry. Equality and hashing are hand-written over every
 * constructor field, so the mutable loadedFromLeap flag never affects them. Two extra comparisons
 * split the check: one looks only at primary CDN lists, the other at everything except CDN data.
 */
package com.solroria.common.models.leap.videosources

import com.solroria.common.models.leap.videosources.cdn.CdnSources

data class VideoSource(
    val id: String? = null,
    val default: Boolean? = null,
    val cameraWeight: Int? = null,
    val cdnSources: CdnSources? = null,
    val useAsid: Boolean? = null,
    val drmAssetId: String? = null,
    val trackName: String? = null,
    val name: String? = null,
    val description: String? = null,
    val productId: String? = null,
    val type: String? = null,
    val estimatedLiveDuration: String? = null,
    val assetID: String? = null,
    val csid: String? = null,
    val camSponsor: String? = null,
    val title: String? = null,
    val status: String? = null,
    val sport: String? = null,
    val channel: String? = null,
    val thumbnail: String? = null,
    val customSourceUrl: String? = null,
) {
    /**
     * Computed once at construction: customSourceUrl wins if non-null, otherwise the first primary
     * entry's URL. For example, with no custom URL and primary [a, b], this takes a's URL, and an
     * empty or null primary list gives null.
     */
    val sourceUrl: String? = customSourceUrl ?: cdnSources?.primary?.firstOrNull()?.sourceUrl

    /**
     * Declared in the body, so copy() does not carry it over and every copy starts as false.
     */
    var loadedFromLeap: Boolean = false

    /**
     * Re-read on every access from the first primary entry, unlike sourceUrl, and ignores
     * customSourceUrl.
     */
    val cdn: String?
        get() = cdnSources?.primary?.firstOrNull()?.cdn

    /**
     * Lists constructor fields one per line, but leaves out customSourceUrl, the derived sourceUrl
     * and loadedFromLeap.
     */
    override fun toString(): String {
        return """
            id = $id
            default = $default
            cameraWeight = $cameraWeight
            cdnSources = $cdnSources
            useAsid = $useAsid
            drmAssetId = $drmAssetId
            trackName = $trackName
            name = $name
            description = $description
            productId = $productId
            type = $type
            estimatedLiveDuration = $estimatedLiveDuration
            assetID = $assetID
            csid = $csid
            camsponsor = $camSponsor
            title = $title
            status = $status
            sport = $sport
            channel = $channel
            thumbnail = $thumbnail
        """.trimIndent()
    }

    /**
     * Compares only the primary lists, so two sources with no CDN data, or this one without CDN
     * data and a null other, count as equal.
     */
    fun arePrimaryCdnSourcesEqual(other: VideoSource?): Boolean {
        return this.cdnSources?.primary == other?.cdnSources?.primary
    }

    /**
     * Skips cdnSources and customSourceUrl but checks loadedFromLeap, the reverse of equals on
     * those fields. A null other is never equal here.
     */
    fun allEqualExceptCdnSources(other: VideoSource?): Boolean {
        if (this === other) return true
        if (other !is VideoSource) return false
        if (this.id != other.id) return false
        if (this.default != other.default) return false
        if (this.cameraWeight != other.cameraWeight) return false
        if (this.useAsid != other.useAsid) return false
        if (this.drmAssetId != other.drmAssetId) return false
        if (this.trackName != other.trackName) return false
        if (this.name != other.name) return false
        if (this.description != other.description) return false
        if (this.productId != other.productId) return false
        if (this.type != other.type) return false
        if (this.estimatedLiveDuration != other.estimatedLiveDuration) return false
        if (this.assetID != other.assetID) return false
        if (this.csid != other.csid) return false
        if (this.camSponsor != other.camSponsor) return false
        if (this.title != other.title) return false
        if (this.status != other.status) return false
        if (this.sport != other.sport) return false
        if (this.channel != other.channel) return false
        if (this.thumbnail != other.thumbnail) return false
        if (this.loadedFromLeap != other.loadedFromLeap) return false

        return true
    }

    /**
     * Covers every constructor field and leaves out loadedFromLeap. sourceUrl is derived from
     * these fields, so it is covered indirectly.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoSource) return false
        if (this.id != other.id) return false
        if (this.default != other.default) return false
        if (this.cameraWeight != other.cameraWeight) return false
        if (this.cdnSources != other.cdnSources) return false
        if (this.useAsid != other.useAsid) return false
        if (this.drmAssetId != other.drmAssetId) return false
        if (this.trackName != other.trackName) return false
        if (this.name != other.name) return false
        if (this.description != other.description) return false
        if (this.productId != other.productId) return false
        if (this.type != other.type) return false
        if (this.estimatedLiveDuration != other.estimatedLiveDuration) return false
        if (this.assetID != other.assetID) return false
        if (this.csid != other.csid) return false
        if (this.camSponsor != other.camSponsor) return false
        if (this.title != other.title) return false
        if (this.status != other.status) return false
        if (this.sport != other.sport) return false
        if (this.channel != other.channel) return false
        if (this.thumbnail != other.thumbnail) return false
        if (this.customSourceUrl != other.customSourceUrl) return false

        return true
    }

    /**
     * Mixes the same fields as equals in the same order with multiplier 31, using 0 for nulls, so
     * equal sources always hash alike. Int overflow simply wraps.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (default?.hashCode() ?: 0)
        result = 31 * result + (cameraWeight?.hashCode() ?: 0)
        result = 31 * result + (cdnSources?.hashCode() ?: 0)
        result = 31 * result + (useAsid?.hashCode() ?: 0)
        result = 31 * result + (drmAssetId?.hashCode() ?: 0)
        result = 31 * result + (trackName?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (productId?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (estimatedLiveDuration?.hashCode() ?: 0)
        result = 31 * result + (assetID?.hashCode() ?: 0)
        result = 31 * result + (csid?.hashCode() ?: 0)
        result = 31 * result + (camSponsor?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (sport?.hashCode() ?: 0)
        result = 31 * result + (channel?.hashCode() ?: 0)
        result = 31 * result + (thumbnail?.hashCode() ?: 0)
        result = 31 * result + (customSourceUrl?.hashCode() ?: 0)
        return result
    }
}
