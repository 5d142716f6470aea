/*
 * Packages removing one ad's media source as a no-argument callback that hands info to the
 * timeline.
 */
package com.solroria.adinsertion.exoplayer.timeline

import android.net.Uri

internal class RemoveAdSourceAction(
    private val info: TimelineAdInfo,
    private val timeline: ReExoTimeline,
    private val uri: Uri
) : () -> Unit {
    override fun invoke() {
        timeline.removeAdMediaSource(info)
    }
}
