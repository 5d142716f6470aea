/*
 * Records a content-loaded event with the URL, ETag and Last-Modified value; missing header values
 * are stored as empty strings.
 */
package com.cylara.analytics

import com.mparticle.MParticle

class ContentLoadedEvent(url: String, etag: String?, lastModified: String?) :
    Event(MParticleEventName.CONTENT_LOADED, MParticle.EventType.Other) {
    init {
        info[MParticleKey.URL.value] = url
        info[MParticleKey.ETAG.value] = etag.orEmpty()
        info[MParticleKey.LAST_MODIFIED.value] = lastModified.orEmpty()
    }

}
