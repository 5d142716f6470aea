/*
 * Wraps another DASH manifest patcher so that it only patches or resolves manifests whose URI the
 * stream variant resolution recognizes. Any other URI is parsed unchanged through the supplied
 * default and left as it is, while reset always goes to the wrapped patcher.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.patch

import android.net.Uri
import androidx.media3.exoplayer.dash.manifest.DashManifest
import com.comcast.helio.source.dash.patch.DashManifestPatcher
import com.sky.core.player.sdk.shared.model.StreamVariantResolution
import java.io.InputStream

internal class LivePrerollDashManifestPatcher(
    private val delegate: DashManifestPatcher,
    private val variantResolution: StreamVariantResolution,
) : DashManifestPatcher {

    /**
     * A URI counts as a content variant when variantInfo finds an entry for its string form; a
     * null lookup routes it around the delegate.
     */
    private fun isContentStreamVariant(uri: Uri, variantResolution: StreamVariantResolution): Boolean {
        uri.toString().let {
            return variantResolution.variantInfo(it) != null
        }
    }

    override fun patch(uri: Uri, data: InputStream, def: (Uri) -> DashManifest): DashManifest {
        return if (isContentStreamVariant(uri, variantResolution)) {
            delegate.patch(uri, data, def)
        } else {
            def(uri)
        }
    }

    override fun resolve(uri: Uri): Uri {
        return if (isContentStreamVariant(uri, variantResolution)) {
            delegate.resolve(uri)
        } else {
            uri
        }
    }

    override fun reset(flush: Boolean) = delegate.reset(flush = flush)
}
