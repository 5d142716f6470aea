/*
 * Action carrying a Boolean that tells handlers whether buffering is on.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class BufferingUpdatedAction(val buffering: Boolean) : Action
