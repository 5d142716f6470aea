/*
 * Holds whether playback was running and the content position.
 */
package com.solroria.adinsertion

import com.solroria.common.time.ReTime

data class RestartState(val isPlaying: Boolean, val contentPosition: ReTime)
