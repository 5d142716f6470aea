/*
 * Builds a navigation page-view event, and a null info map becomes an empty map.
 */
package com.cylara.analytics

import com.mparticle.MParticle
import java.util.HashMap

class PageViewEvent(info: HashMap<String, String>?) : Event(
    MParticleEventName.PAGE_VIEW,
    MParticle.EventType.Navigation,
    info ?: hashMapOf()) {
}
