/*
 * Implementation of EventBoundaryTTMLParser that keeps a TTML parser and an event boundary parser,
 * both replaceable through the constructor.
 */
package com.sky.core.player.sdk.addon.eventBoundary

import com.sky.core.player.sdk.addon.ttml.RawTTMLEventExtractor
import com.sky.core.player.sdk.addon.ttml.TTMLParser
import com.sky.core.player.sdk.addon.ttml.TTMLParserImpl

/**
 * With no arguments, it builds a TTMLParserImpl holding a single RawTTMLEventExtractor and a new
 * EventBoundaryParserImpl.
 */
class EventBoundaryTTMLParserImpl(private val ttmlParser: TTMLParser = TTMLParserImpl(listOf(RawTTMLEventExtractor())),
                                  private val eventBoundaryParser: EventBoundaryParser = EventBoundaryParserImpl()): EventBoundaryTTMLParser{

}
