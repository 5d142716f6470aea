/*
 * Describes whether the live actions metadata feature is on, as a parcelable sealed choice between
 * a disabled case and a development case that carries the metadata playlist CDN host.
 */
package com.sky.core.player.sdk.liveactions

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Configuration sealed class for enabling live actions features in the PlayerSDK.
 *
 * This class determines whether live actions are enabled and provides the necessary configuration
 * data for the live actions (metadata) feature.
 *
 * It has two case:
 *   - [None]: Live actions are disabled
 *   - [Development]: Live actions are enabled with development CDN
 */
public sealed class LiveActionsConfiguration : Parcelable {
    /**
     * Live actions is disabled
     */
    @Parcelize
    public data object None : LiveActionsConfiguration()

    /**
     * Live actions is enabled with the development CDN URL
     *
     * @param metadataPlaylistCdn CDN host for the metadata playlist service
     */
    @Parcelize
    public data class Development(
        val metadataPlaylistCdn: String,
    ) : LiveActionsConfiguration()

    /**
     * Holds a ready-made Development value; the companion is private, so it is reachable only from
     * code inside this sealed class.
     */
    private companion object {
        val DEV_METALIST_CONFIGURATION =
            Development(
                metadataPlaylistCdn = "metadata-playlist-dev.example",
            )
    }

    /**
     * Returns true for every case except None, so any Development value counts as enabled whatever
     * host it carries.
     */
    public fun LiveActionsConfiguration.isEnabled(): Boolean = this !is None
}
