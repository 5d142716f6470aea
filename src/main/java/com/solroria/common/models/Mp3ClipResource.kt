/*
 * A Resource that is identified by the URL of an MP3 clip.
 */
package com.solroria.common.models

class Mp3ClipResource(
    val url: String
) : Resource()
