/*
 * Gives the analytics layer access to the current ExoPlayer instance, which may be null.
 */
package com.solroria.adinsertion.analytics

import com.google.android.exoplayer2.Player

interface AnalyticsDelegate {
  fun getPlayer(): Player?
}
