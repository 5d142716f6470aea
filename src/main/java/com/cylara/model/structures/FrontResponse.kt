/*
 * Holds a front page's Module array and its tracking data, both nullable.
 */
package com.cylara.model.structures

import com.cylara.model.modules.Module

class FrontResponse : ApiResponse() {
    val data: Array<Module>? = null
    val tracking: Analytics? = null
}
