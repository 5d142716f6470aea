/*
 * Every instance reports itself as a nonfatal when constructed, even if never thrown.
 */
package com.cylara.utils

import com.cylara.injection.AppModule

class ZipcodeException(message: String = "Address by ZIP Code is not found"): LocationException(message) {

    init {
        AppModule.crashManager.reportNonfatal(this, message)
    }
}
