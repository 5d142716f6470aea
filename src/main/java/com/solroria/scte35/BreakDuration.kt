package com.solroria.scte35

/**
 * Class holding information about a possible duration field
 *
 * @param autoReturn bool flag of auto_return field
 * @param duration integer value representing 90kHz unit of time within segmentation_duration
 */
data class BreakDuration(val autoReturn: Boolean, val duration: Long)
