/*
 * Sorts ad breaks ascending by their first ad's start time; an ad break with an empty ads list
 * makes first() throw.
 */
package com.solroria.adinsertion.exoplayer.timeline

import com.solroria.adinsertion.AdBreakSources

class AdBreakStartComparator : Comparator<AdBreakSources> {
    override fun compare(o1: AdBreakSources, o2: AdBreakSources): Int {
        return compareValues(o1.ads.first().startTime, o2.ads.first().startTime)
    }
}
