/*
 * Follows ContextWrapper base contexts up to the first Activity, or returns null if there is none.
 */
package com.sky.core.player.sdk.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

fun Context.asActivityOrNull(): Activity? {
    var context: Context = this
    while (context is ContextWrapper && context !is Activity) {
        context = context.baseContext
    }
    return context as? Activity
}
