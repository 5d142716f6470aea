/*
 * Kinds of selectable stream media options, used by MediaOption.
 */
package com.solroria.adinsertion.models

/**
 * Enum specifying the type of a media option.
 */
enum class MediaType {

    AUDIO,

    CLOSED_CAPTION
}
