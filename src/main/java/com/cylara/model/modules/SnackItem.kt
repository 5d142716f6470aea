/*
 * Snack menu entry with an id, a url, a label, a header and a red-label flag. It also exposes an
 * accessibility type that depends only on whether a url is present.
 */
package com.cylara.model.modules

import com.cylara.R
import com.cylara.injection.AppModule

class SnackItem {
    var id: String? = null
        private set
    var url: String? = null
        private set
    var label: String? = null
        private set
    var header: String? = null
        private set
    var showRedLabel: Boolean? = null
        private set

    val accessibilityType: String
        get() {
            // Any non-null url, even an empty one, yields an empty string; only a null url gets
            // the localized section label from AppModule.context.
            url?.let {
                return ""
            }

            return AppModule.context.getString(R.string.accessibility_label_section)
        }
}
