/*
 * Carries a stallCount Int as an action payload, with no validation.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class StallCountUpdatedAction(val stallCount: Int): Action
