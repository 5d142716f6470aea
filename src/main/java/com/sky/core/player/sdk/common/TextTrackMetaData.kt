/*
 * Holds a text track's descriptive fields and converts them to the common metadata type. Value
 * equality, hashing and a readable string are written out by hand over all seven fields.
 */
package com.sky.core.player.sdk.common

import com.sky.core.player.addon.common.data.track.CommonTextTrackMetadata

class TextTrackMetaData(
    val id: Int,
    val name: String,
    val language: String,
    val label: String? = null,
    val isSelected: Boolean = false,
    val format: TextTrackFormat = TextTrackFormat.UNKNOWN,
    val forced: Boolean = false,
) {

    /**
     * isSelected is not carried over to the common type. The forced flag becomes the single
     * characteristic "forced", and a track that is not forced gets an empty set.
     */
    internal fun toCommon(): CommonTextTrackMetadata {
        val format = format.toCommon()
        val characteristics =
            buildSet {
                if (forced) add("forced")
            }

        return CommonTextTrackMetadata(
            id = id,
            name = name,
            language = language,
            format = format,
            characteristics = characteristics,
            label = label,
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextTrackMetaData) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (language != other.language) return false
        if (label != other.label) return false
        if (isSelected != other.isSelected) return false
        if (format != other.format) return false
        if (forced != other.forced) return false

        return true
    }

    /**
     * Uses a 31-multiplier fold in the same field order as equals, so equal objects always hash
     * alike. Booleans contribute 1 or 0, and a null label contributes 0.
     */
    override fun hashCode(): Int =
        31 * (31 * (31 * (31 * (31 * (31 * id.hashCode() + name.hashCode()) + language.hashCode()) + (label?.hashCode() ?: 0))
            + (if (isSelected) 1 else 0)) + format.hashCode()) + (if (forced) 1 else 0)

    override fun toString(): String =
        "TextTrackMetaData(" +
            "id=$id, " +
            "name=$name, " +
            "language=$language, " +
            "label=$label, " +
            "isSelected=$isSelected, " +
            "format=$format, " +
            "forced=$forced" +
            ")"
}
