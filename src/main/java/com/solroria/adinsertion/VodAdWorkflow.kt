/*
 * VOD workflow: pre-roll handling, clipping strategy and every ad break.
 */
package com.solroria.adinsertion

class VodAdWorkflow(val prerollStrategy: PrerollStrategy,
                    val clippingStrategy: ClippingStrategy,
                    val allAdBreaks: List<AdBreakSources>) : AdWorkflow()
