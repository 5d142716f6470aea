/*
 * Enumerates five resize options: fit, fixed width, fixed height, fill, zoom.
 */
package com.solroria.common.util

enum class VideoResizeMode {
  FIT, FIXED_WIDTH, FIXED_HEIGHT, FILL, ZOOM
}
