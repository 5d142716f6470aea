/*
 * The URL of the media playlist the player plays now.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class MediaPlaylistUrlUpdatedAction(val url: String): Action
