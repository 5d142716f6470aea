/*
 * Wraps a nullable Dma in a ReKotlin action, so null is a valid payload.
 */
package com.solroria.main.redux.actions

import com.solroria.main.datasources.dma.Dma

import org.rekotlin.Action

class DmaDefinedAction(val dma: Dma?): Action
