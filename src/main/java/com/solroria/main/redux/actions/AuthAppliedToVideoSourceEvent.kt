/*
 * Action carrying the VideoSource that results after auth has been applied.
 */
package com.solroria.main.redux.actions

import com.solroria.common.models.leap.videosources.VideoSource
import org.rekotlin.Action

class AuthAppliedToVideoSourceEvent(val videoSource: VideoSource) : Action
