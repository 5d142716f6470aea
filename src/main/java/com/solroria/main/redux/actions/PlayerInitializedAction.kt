/*
 * Has no payload, so it is told apart only by its class type.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class PlayerInitializedAction(): Action
