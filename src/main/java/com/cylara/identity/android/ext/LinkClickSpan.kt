/*
 * Clickable span that hands styling to an optional lambda, applied after the default link styling,
 * and turns clicks into a no-argument lambda call.
 */
package com.cylara.identity.android.ext

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

internal class LinkClickSpan(
    private val updateSpan: (ds: TextPaint) -> Unit = {},
    private val onClick: () -> Unit
) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        updateSpan(ds)
    }

    override fun onClick(widget: View) {
        onClick.invoke()
    }
}
