package com.solroria.adinsertion.store

import com.solroria.androidadinsertion.model.ResolvedAdCue

class AdCueTimeCalculator {

    companion object {
        /**
         * Calculates the "content time", or the time in the content video currently being viewed.
         *
         * This time WILL account for previous ad cues where the content video should be
         * paused.
         *
         * @param prerollDuration duration of the advertisement before content, acquired from [AdsModuleData]
         * @param adCues all currently available cues
         * @param currentTime the current time from playback
         */
        fun calculateContentTime(prerollDuration: Long, adCues: Collection<ResolvedAdCue>, currentTime: Long): Long {
            // Clamped at zero so a large preroll early in playback never yields negative content
            // time, e.g. preroll 30000 at time 10000 gives 0.
            return Math.max(currentTime - accumulatedAdCueStitchedDuration(prerollDuration, adCues, currentTime), 0)
        }

        /**
         * Calculates the "current time", or the time in the content video PLUS the duration of ad
         * cues so that it accounts for the duration of ads that have already been played.
         *
         * @param prerollDuration duration of the advertisement before content, acquired from [AdsModuleData]
         * @param adCues all current available cues
         * @param contentTime the time from the content video
         */
        fun calculateCurrentTime(prerollDuration: Long, adCues: Collection<ResolvedAdCue>, contentTime: Long): Long {
            // Inverse of calculateContentTime, but cues are tested against content time here, not
            // playback time.
            return contentTime + accumulatedAdCueStitchedDuration(prerollDuration, adCues, contentTime)
        }

        private fun accumulatedAdCueStitchedDuration(prerollDuration: Long, adCues: Collection<ResolvedAdCue>, time: Long): Long {
            // The preroll always counts, even when no cue has finished yet.
            var totalDuration = prerollDuration

            val behindTime: List<ResolvedAdCue> = adCues.filter { canBeUsedInTimeCalculation(it, time) }

            val stitchedDurations = behindTime
                    .mapNotNull { it.stitchedAdDuration }

            for (duration in stitchedDurations) {
                totalDuration += duration
            }

            return totalDuration
        }

        private fun canBeUsedInTimeCalculation(resolvedAdCue: ResolvedAdCue, time: Long): Boolean {
            val duration = resolvedAdCue.stitchedAdDuration

            // if ad cue duration is null, we shouldn't use it yet
            if (duration == null) return false

            // Only cues that ended strictly before the time count; a cue starting at 1000 lasting
            // 500 counts from time 1501.
            return (resolvedAdCue.startTime + duration) < time
        }
    }

}
