/*
 * Keeps a reusable composable row-content lambda in a singleton object, so it is created once and
 * shared instead of being rebuilt at each use.
 */
package com.cylara.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cylara.composables.subscriptions.screens.images.blueCheckmark

/**
 * The lambda extends RowScope, so it has to be called inside a Row; the image has a null content
 * description, which leaves the text as the only accessible label.
 */
object `ComposableSingletons$ButtonsKt` {
  // Secondary button content: a blue checkmark, a small gap, then the label text.
  internal val lambda_1: @Composable RowScope.(String) -> Unit = { text ->
    Image(
      blueCheckmark,
      contentDescription = null,
      modifier = Modifier,
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = text)
  }
}
