/*
 * Holds the thumbnail settings (quality, optional size bounds, cache warming and cache size) as an
 * immutable value that can travel in an Android Parcel. Writing and reading follow one fixed field
 * order, with the nested dimensions written inline into the same parcel. A presence flag tells the
 * reader whether those dimensions follow. Any change to the write order must be mirrored in the
 * read order, or later fields are read from the wrong position.
 */
package com.sky.core.player.sdk.thumbnails

import android.os.Parcel
import android.os.Parcelable

/**
 * Configuration options for the thumbnail functionality.
 *
 * ## Description
 *
 * The [ThumbnailConfiguration] allows the client to change some properties of the player thumbnil generation behaviour.
 * It can include properties such as:
 *  - Quality of the thumbnails;
 *  - Size of the thumbnails we are fetching;
 *  - Whether to use Download and Caching of thumbnails to have them downloaded ahead of time.
 *
 *  @property [quality] : Sets the quality of the Thumbnails we are fetching. Accepts a value of type [Quality]. Default
 *  value of [Lowest]
 *  @property [customThumbnailSize] : Sets a custom resolution of the Thumbnails we are fetching. Accepts a value
 *  of [CustomThumbnailDimensions]. This supersedes the quality property. Takes the Playback Size/minimum/maximum values
 *  as a bounds so that we can define a minimum and maximum bounds for the thumbnail to be fetched.
 *  **Example**: I might want to force to be at least 1280x720, with a maximum of 1920x1080, this allows me to define
 *  both. Default value is `null`, meaning we'll use the [quality] property if this is not set, or we do not define
 *  both the appropriate minimum and maximum properties.
 *  @property [warmCache] : Sets whether we should have a cache warming strategy for [ThumbnailData]
 *  objects, which will have thumbnails downloaded and cached before they actually need to be fetched.
 *  If set to `true`, we will trigger a background Job to download thumbnails for
 *  the period of time defined by  the [ThumbnailConfiguration.cacheSizeBytes] into
 *  Disk. This property is disabled by default with a value of `false`.
 *  @property [cacheSizeBytes] : Sets the Disk Cache we want the [warmCache] property to use. This can control the memory
 *  consumption of this library. This property is considered only if you have the Cache Warming Strategy turned on, by
 *  using the [warmCache] property. Defaults to 50MB of space. This property is only considered if [warmCache] is
 *  equals to `true`.
 * */
data class ThumbnailConfiguration(
    val quality: Quality = Quality.Lowest,
    val customThumbnailSize: CustomThumbnailDimensions? = null,
    val warmCache: Boolean = false,
    val cacheSizeBytes: Int = 52_428_800, // 50MB
) : Parcelable {
    /**
     * The constant's name is written to the parcel and rebuilt with valueOf, so a name that
     * doesn't match a constant makes reading throw IllegalArgumentException.
     */
    enum class Quality {
        Lowest, Highest,
    }

    /**
     *  Minimum and Maximum values for the Thumbnail download filter.
     *  Takes the Playback Size/minimum/maximum values
     *  as a bounds so that we can define a minimum and maximum bounds for the thumbnail to be fetched.
     *  **Example**: I might want to force to be at least 1280x720, with a maximum of 1920x1080, this allows me to define
     *  both.
     *
     * @property minWidth Every Thumbnail that the SDK fetches will at least have this minimum width.
     *  @property minHeight Every Thumbnail that the SDK fetches will at leasg have this minimum height.
     *  @property maxWidth Every Thumbnail that the SDK fetches will not be wider than this.
     *  @property maxHeight Every Thumbnail that the SDK fetches will not be taller than this.
     */
    data class CustomThumbnailDimensions(
        val minWidth: Int,
        val minHeight: Int,
        val maxWidth: Int,
        val maxHeight: Int,
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Writes exactly four ints with no null marker of its own, because the enclosing
         * configuration writes the presence flag before calling this; the flags argument is not
         * used.
         */
        override fun writeToParcel(
            parcel: Parcel,
            flags: Int,
        ) {
            parcel.writeInt(minWidth)
            parcel.writeInt(minHeight)
            parcel.writeInt(maxWidth)
            parcel.writeInt(maxHeight)
        }

        /**
         * Reads the four ints in the order they were written; swapping any two lines on either
         * side would silently swap widths or heights instead of failing.
         */
        companion object CREATOR : Parcelable.Creator<CustomThumbnailDimensions> {
            override fun createFromParcel(parcel: Parcel): CustomThumbnailDimensions {
                return CustomThumbnailDimensions(
                    minWidth = parcel.readInt(),
                    minHeight = parcel.readInt(),
                    maxWidth = parcel.readInt(),
                    maxHeight = parcel.readInt(),
                )
            }

            /**
             * Returns an array of the requested size filled with nulls, as the Parcelable.Creator
             * contract expects.
             */
            override fun newArray(size: Int): Array<CustomThumbnailDimensions?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Writes a variable-length layout: quality name, a 0/1 presence flag, four dimension ints only
     * when the flag is 1, then warmCache and cacheSizeBytes. For example, the default
     * configuration writes "Lowest", 0, 0 and 52428800.
     */
    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        parcel.writeString(quality.name)
        if (customThumbnailSize == null) {
            // A 0 flag means null, and no dimension ints follow, so the next int read is
            // warmCache.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Writes the nested dimensions straight into this parcel, passing the same flags
            // through.
            customThumbnailSize.writeToParcel(parcel, flags)
        }
        // A Boolean is stored as an int, and the reader treats any nonzero value as true.
        parcel.writeInt(if (warmCache) 1 else 0)
        // Written as a plain Int; the default of 52,428,800 is 50 × 1024 × 1024 bytes.
        parcel.writeInt(cacheSizeBytes)
    }

    companion object CREATOR : Parcelable.Creator<ThumbnailConfiguration> {
        /**
         * Reads in exactly the order writeToParcel wrote; a null quality string makes the !! throw
         * NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): ThumbnailConfiguration {
            return ThumbnailConfiguration(
                quality = Quality.valueOf(parcel.readString()!!),
                customThumbnailSize =
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        // Calls the nested CREATOR directly, which reads the next four ints at the
                        // current parcel position.
                        CustomThumbnailDimensions.createFromParcel(parcel)
                    },
                warmCache = parcel.readInt() != 0,
                cacheSizeBytes = parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<ThumbnailConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}
