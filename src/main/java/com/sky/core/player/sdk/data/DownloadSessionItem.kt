/*
 * A session item for playing a finished download (asset type Download): the download's id and the
 * offline metadata kept with it (for example "stream-keys", read when the offline media is built).
 */
package com.sky.core.player.sdk.data

import com.sky.core.player.sdk.common.ovp.PlaybackType

data class DownloadSessionItem(
    val downloadId: String,
    val offlineMetaData: HashMap<String, String> = hashMapOf(),
) : SessionItem(PlaybackType.Download)
