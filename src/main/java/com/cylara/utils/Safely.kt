package com.cylara.utils

import com.cylara.injection.AppModule

/** Runs the action; an exception it throws is reported as a non-fatal instead of reaching the caller. */
inline fun safely(action: () -> Unit) {
    try {
        action()
    } catch (e: Exception) {
        AppModule.crashManager.reportNonfatal(e, "safely")
    }
}
