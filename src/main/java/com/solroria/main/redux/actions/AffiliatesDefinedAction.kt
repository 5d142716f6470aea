/*
 * Action carrying a list of Affiliate values; the list may be null.
 */
package com.solroria.main.redux.actions

import com.solroria.main.datasources.affiliates.Affiliate
import org.rekotlin.Action

class AffiliatesDefinedAction(
    val affiliates: List<Affiliate>?
) : Action
