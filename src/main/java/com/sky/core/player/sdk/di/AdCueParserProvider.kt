/*
 * Supplies the container's AdCueParser, whose lambda turns each signal pair into an ad cue.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.addon.scte35Parser.AdCueGenerator
import com.sky.core.player.sdk.addon.scte35Parser.data.SegmentationTypeId
import com.sky.core.player.sdk.util.AdCueParser
import kotlin.Pair
import org.kodein.di.bindings.NoArgBindingDI

internal object AdCueParserProvider : (NoArgBindingDI<*>) -> AdCueParser {
    override fun invoke(_dkodein: NoArgBindingDI<*>): AdCueParser = with(_dkodein) { createAdCueParser(_dkodein) }

	private fun createAdCueParser(@Suppress("UNUSED_PARAMETER") _dkodein: NoArgBindingDI<*>): AdCueParser {
		return AdCueParser {
			toAdCue(it)
		}
	}

    /**
     * Each call creates a new AdCueGenerator and passes PROVIDER_ADVERTISEMENT_START as the only
     * segmentation type in the list.
     */
    @Suppress("UNCHECKED_CAST")
    private fun toAdCue(signal: Pair<*, *>) = AdCueGenerator().generateAdCue(signal as Pair<Number, String>, listOf(SegmentationTypeId.PROVIDER_ADVERTISEMENT_START))
}
