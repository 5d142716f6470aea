/*
 * Converts StreamingMetadata into comScore content or advertisement metadata objects. Each
 * converter takes its type code from the wrapper argument, uses the streaming metadata's toNative
 * result as custom labels, and builds a fresh object on every call.
 */
package com.sky.core.player.sdk.addon.comScore.internal;

import com.comscore.streaming.AdvertisementMetadata;
import com.comscore.streaming.ContentMetadata;
import com.sky.core.player.sdk.addon.comScore.metadata.StreamingMetadata;

public abstract class ComScoreWrapperImplKt {
    static final ContentMetadata toContentMetadata(StreamingMetadata streamingMetadata, ContentType mediaType) {
        ContentMetadata.Builder builder = new ContentMetadata.Builder();
        // The type code comes from the wrapper's getType and is set on the same builder before the
        // labels are added.
        builder.mediaType(mediaType.getType());
        return builder.customLabels(streamingMetadata.toNative()).build();
    }

    static final AdvertisementMetadata toAdvertisementMetadata(StreamingMetadata streamingMetadata, AdType mediaType) {
        AdvertisementMetadata.Builder builder = new AdvertisementMetadata.Builder();
        // Mirrors the content path but uses AdType and the advertisement builder.
        builder.mediaType(mediaType.getType());
        return builder.customLabels(streamingMetadata.toNative()).build();
    }
}
