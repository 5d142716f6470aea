/*
 * Schedule entry with an id, a title and a tease image, given both as a string and as an ImageURL.
 */
package com.cylara.model.modules

import com.cylara.model.structures.ImageURL

class ScheduleItem {
    var id: String? = null
        private set
    var title: String? = null
        private set
    var teaseImage: String? = null
        private set
    var imageURL: ImageURL? = null
        private set
}
