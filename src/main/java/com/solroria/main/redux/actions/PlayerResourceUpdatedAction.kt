/*
 * Sets the resource the player loads in the config state.
 */
package com.solroria.main.redux.actions

import com.solroria.common.models.Resource

import org.rekotlin.Action

class PlayerResourceUpdatedAction(val resource: Resource): Action
