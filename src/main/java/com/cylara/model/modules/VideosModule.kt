/*
 * Video block with an id, a header, tease text and an ImageURL, plus a read-only list of Video
 * objects. The type-info annotation names this class as its own default implementation.
 */
package com.cylara.model.modules

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.cylara.model.structures.ImageURL
import com.cylara.model.structures.Video

/**
 * POJO Class for VideosModule.
 */
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, defaultImpl = VideosModule::class)
class VideosModule : Module() {
    var id: String? = null
        private set
    var header: String? = null
        private set
    var tease: String? = null
        private set
    var imageURL: ImageURL? = null
        private set
    var videos: List<Video>? = null
        private set
}
