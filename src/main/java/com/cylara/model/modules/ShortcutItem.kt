/*
 * Shortcut entry with an id, a header, tease text and an ImageURL.
 */
package com.cylara.model.modules

import com.cylara.model.structures.ImageURL

class ShortcutItem {
    var id: String? = null
        private set
    var header: String? = null
        private set
    var tease: String? = null
        private set
    var imageURL: ImageURL? = null
        private set
}
