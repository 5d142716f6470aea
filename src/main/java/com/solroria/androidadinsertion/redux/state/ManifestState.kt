/*
 * Holds the manifest-derived data as one immutable value, so a redux store can swap it whole for a
 * changed copy instead of editing fields in place.
 */
package com.solroria.androidadinsertion.redux.state

import com.solroria.common.time.ReTime
import com.solroria.main.model.PsshInfo
import com.solroria.main.scte35.ScteTagInfo
import com.solroria.scte35.SpliceInfoSection
import org.rekotlin.StateType

/**
 * Every field is nullable and defaults to null, so ManifestState() is the state where nothing has
 * been read yet, and `copy` can set any subset of fields while leaving the rest as they were.
 */
data class ManifestState(
    val discontinuityCount: Int? = null,
    val contentManifest: Any? = null,
    val firstPdtTag: String? = null,
    val programDateTime: Long? = null,
    val keyMethodTags: HashMap<String, String>? = null,
    val segmentToMapTags: HashMap<String, String>? = null,
    val duration: ReTime? = null,
    val playlistContent: String? = null,
    val psshInfo: PsshInfo? = null,
    val splice: SpliceInfoSection? = null,
    val splices: List<ScteTagInfo>? = null,
    val entryIdx: Int? = null
) : StateType
