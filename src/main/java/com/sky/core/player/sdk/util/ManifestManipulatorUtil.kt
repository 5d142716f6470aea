/*
 * Adds the manifest-manipulation query parameters of a playback type to a manifest URL that is being
 * rebuilt (ManifestManipulatorUtilImpl works on the caller's Uri.Builder). Which parameters the
 * manipulation service takes is named in no file of the project, so the implementation adds none and
 * the URL keeps the parameters the session options give it.
 */
package com.sky.core.player.sdk.util

import android.net.Uri
import com.sky.core.player.sdk.common.ovp.PlaybackType

interface ManifestManipulatorUtil {
    fun appendUrlParams(playbackType: PlaybackType): Uri.Builder
}

internal class ManifestManipulatorUtilImpl(private val uriBuilder: Uri.Builder) : ManifestManipulatorUtil {
    override fun appendUrlParams(playbackType: PlaybackType): Uri.Builder = uriBuilder
}
