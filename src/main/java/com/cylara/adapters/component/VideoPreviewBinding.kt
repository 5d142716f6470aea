package com.cylara.adapters.component

/**
 * Lets holders with inline video previews be started, stopped and queried alike.
 */
interface VideoPreviewBinding {

    fun isPlaying(): Boolean

    fun playPreviewIfPossible(): Boolean

    fun stopPreview()

    /** Holds a playing preview where it is; nothing to do for holders without one. */
    fun pausePreview() {}

    fun resumePreview() {}
}
