package com.solroria.adinsertion.models

/**
 * A media option of the video stream.
 *
 * @param type type of the media [MediaType].
 * @param language language of the media option.
 * @param name name of the media option.
 */
data class MediaOption(val type: MediaType, val language: String, val name: String)
