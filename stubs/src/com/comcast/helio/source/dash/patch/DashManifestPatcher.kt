/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): rewrites
 * DASH manifests as they are loaded (the SDK merges stream variants and live pre-rolls this way).
 */
package com.comcast.helio.source.dash.patch

import android.net.Uri
import androidx.media3.exoplayer.dash.manifest.DashManifest
import java.io.InputStream

interface DashManifestPatcher {
    /**
     * The manifest loaded from [uri] with body [data]; [def] parses the body as the manifest of
     * the URI it is given (the default parse).
     */
    fun patch(uri: Uri, data: InputStream, def: (Uri) -> DashManifest): DashManifest

    /** The URI to load instead of [uri]. */
    fun resolve(uri: Uri): Uri

    /** Forgets what the patcher kept between manifest updates; [flush] also drops cached data. */
    fun reset(flush: Boolean)
}

/** Leaves manifests as they are. */
class NoOpDashManifestPatcherImpl : DashManifestPatcher {
    override fun patch(uri: Uri, data: InputStream, def: (Uri) -> DashManifest): DashManifest = def(uri)

    override fun resolve(uri: Uri): Uri = uri

    override fun reset(flush: Boolean) = Unit
}
