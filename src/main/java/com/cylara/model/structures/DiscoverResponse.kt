/*
 * Wraps a discover feed: an array of DiscoverModule entries plus analytics tracking.
 */
package com.cylara.model.structures

import com.cylara.model.modules.DiscoverModule

class DiscoverResponse : ApiResponse() {
    val data: Array<DiscoverModule>? = null
    val tracking: Analytics? = null
}
