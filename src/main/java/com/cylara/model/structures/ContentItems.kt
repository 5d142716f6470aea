/*
 * Two helpers drop vertical videos, one over a whole list and one over a single item, and both use
 * the same nullable-flag test so their results agree.
 */
package com.cylara.model.structures

/**
 * Filters out vertical videos from the given list of content items.
 * 
 * A video is considered vertical when its isVertical equals true.
 * Items that are not Video instances or are not vertical are retained.
 * 
 * @param items The list of content items to filter; may be null
 * @return A new filtered list, or null if the input was null
 */
fun filterOutVerticalVideos(items: List<ContentItem>?): List<ContentItem>? {
    return items?.filter { item ->
        if (item is Video) {
            // isVertical is nullable, so comparing with != true keeps a video whose flag is false
            // or null.
            item.isVertical != true
        } else {
            true
        }
    }
}

/**
 * Filters out vertical videos from a single content item.
 * 
 * A video is considered vertical when its isVertical equals true.
 * Items that are not Video instances or are not vertical are retained.
 * 
 * @param item The content item to filter; may be null
 * @return The content item if it should be included, null otherwise
 */
fun filterOutVerticalVideo(item: ContentItem?): ContentItem? {
    // A null item fails the Video check and is returned unchanged, so null in gives null out.
    return if (item is Video) {
        if (item.isVertical == true) null else item
    } else {
        item
    }
}
