/*
 * Holds the local news Module array and its tracking data, both nullable.
 */
package com.cylara.model.structures

import com.cylara.model.modules.Module

class LocalNewsResponse : ApiResponse() {
    val data: Array<Module>? = null
    val tracking: Analytics? = null
}
