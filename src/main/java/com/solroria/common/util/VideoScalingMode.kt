/*
 * Two scaling options: scale to fit, with or without cropping.
 */
package com.solroria.common.util

enum class VideoScalingMode {
  SCALE_TO_FIT,
  SCALE_TO_FIT_WITH_CROPPING
}
