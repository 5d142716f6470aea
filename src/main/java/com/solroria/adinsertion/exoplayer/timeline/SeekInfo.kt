/*
 * A seek target, given as a window index plus a position inside that window.
 */
package com.solroria.adinsertion.exoplayer.timeline

import com.solroria.common.time.ReTime

data class SeekInfo(val windowIndex: Int, val positionInWindow: ReTime)
