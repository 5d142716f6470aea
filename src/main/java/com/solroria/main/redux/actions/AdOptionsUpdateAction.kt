/*
 * Action carrying a non-null AdOptions value for the store to record.
 */
package com.solroria.main.redux.actions

import com.solroria.common.models.AdOptions
import org.rekotlin.Action

class AdOptionsUpdateAction(val adOptions: AdOptions): Action
