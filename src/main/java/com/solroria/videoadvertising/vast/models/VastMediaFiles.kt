/*
 * Groups the media files, optional mezzanine, interactive creative files and closed caption files
 * that a linear creative holds; each array starts empty and is replaced by assignment.
 */
package com.solroria.videoadvertising.vast.models

class VastMediaFiles {
    var mediaFiles: Array<VastMediaFile> = arrayOf()
    var mezzanine: VastMezzanineFile? = null
    var interactiveCreativeFiles: Array<VastInteractiveCreativeFile> = arrayOf()
    var closedCaptionFiles: Array<VastClosedCaptionFile> = arrayOf()

    enum class Elements(val elementName : String) {
        ClosedCaptionFiles("ClosedCaptionFiles")
    }
}
