/*
 * Builds a spoken description for a list of videos from a plural string resource.
 */
package com.cylara.composables

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource

import com.cylara.R

@Composable
fun listOfVideosContentDescription(
    numberOfVideos: Int, sectionTitle: String?, defaultSectionTitle: String? = ""
): String {
    var description = ""
    // Zero or negative counts give an empty string; a null section title becomes "Header" and a
    // null default title becomes empty.
    if (numberOfVideos > 0) description = pluralStringResource(R.plurals.accessibility_label_video_list, numberOfVideos,
        defaultSectionTitle ?: "", sectionTitle ?: "Header", numberOfVideos)

    return description
}
