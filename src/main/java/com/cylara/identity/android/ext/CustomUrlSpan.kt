/*
 * Link span that draws its underline according to a flag and reports each clicked URL to a
 * callback.
 */
package com.cylara.identity.android.ext

import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View

internal class CustomUrlSpan(
    url: String,
    private val showUnderlines: Boolean,
    private val callback: (url: String) -> Unit
) : URLSpan(url) {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = showUnderlines
    }

    override fun onClick(widget: View) {
        // The default URL handling still runs first, and the callback is called after it.
        super.onClick(widget)
        callback.invoke(url)
    }
}
