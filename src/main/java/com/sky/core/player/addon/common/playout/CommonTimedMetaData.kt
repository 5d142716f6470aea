/*
 * Wraps timed metadata from the video player in one mutable tags map, which addTag writes and
 * getString and keys read.
 */
package com.sky.core.player.addon.common.playout

/**
 * The representation of CommonTimedMetaData object from video player, holds a key:value map
 *
 * @param tags single level key: value map
 */
data class CommonTimedMetaData(
    val tags: HashMap<String, Any> = HashMap()
) {
    /**
     * Adds new key-value
     *
     * @param key [String] value key
     * @param value [Any] value object
     */
    fun addTag(key: String, value: Any) {
        // A duplicate key overwrites the earlier value.
        tags[key] = value
    }

    /**
     *  Get a value for given key, if none return null
     *
     * @param key [String] value key
     * @return [String] value or null
     */
    fun getString(key: String): String? = tags[key]?.toString()

    /**
     * A live view of the map's keys, so later addTag calls show up in it.
     */
    val keys: Set<String>
        get() = tags.keys

    companion object
}
