// Stand-in for landscapist's ImageOptions (not served): only the members the app calls.
package com.skydoves.landscapist

import androidx.compose.runtime.Immutable
import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.ContentScale

/** How a loaded image is drawn: its scale, its alignment and what it describes. */
@Immutable
data class ImageOptions(
    val alignment: Alignment = Alignment.Center,
    val contentDescription: String? = null,
    val contentScale: ContentScale = ContentScale.Crop,
)
