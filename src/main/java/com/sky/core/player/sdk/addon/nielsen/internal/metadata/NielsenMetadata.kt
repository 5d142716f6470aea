/*
 * What NielsenAddon reads from its metadata: the SDK's configuration dictionary, the content, ad
 * and play dictionaries, the playhead in seconds and the tracking type.
 */
package com.sky.core.player.sdk.addon.nielsen.internal.metadata

import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData

internal interface NielsenMetadata {
    val appConfigDictionary: Map<String, Any>
    val contentInfo: Map<String, Any>
    val adInfo: Map<String, Any>
    val streamInfoForPlay: Map<String, Any>
    val nielsenPlayheadPosition: Long?
    val nielsenTrackingType: CommonPlayoutResponseData.NielsenTrackingType
}
