/*
 * Builds an Other-type story-loaded event carrying the story string under STORY.
 */
package com.cylara.analytics

import com.mparticle.MParticle

class StoryLoadedEvent(story: String) : Event(MParticleEventName.STORY_LOADED, MParticle.EventType.Other) {
    init {
        info[MParticleKey.STORY.value] = story
    }
}
