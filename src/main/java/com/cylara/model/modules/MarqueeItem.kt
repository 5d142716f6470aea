package com.cylara.model.modules

import com.cylara.model.structures.Video

/**
 * Marquee item holding a headline, a video and a url.
 */
class MarqueeItem {
    /**
     * All fields are null unless present in the JSON.
     */
    var headline: String? = null
        private set
    var video: Video? = null
        private set
    var url: String? = null
        private set
}
