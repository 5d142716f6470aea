/*
 * Holds the watch page's VideosModule array and its tracking data.
 */
package com.cylara.model.structures

import com.cylara.model.modules.VideosModule

class WatchResponse : ApiResponse() {
    val data: Array<VideosModule>? = null
    val tracking: Analytics? = null
}
