/*
 * The URL of the master playlist the player loads.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class MasterPlaylistUrlUpdatedAction(val url: String): Action
