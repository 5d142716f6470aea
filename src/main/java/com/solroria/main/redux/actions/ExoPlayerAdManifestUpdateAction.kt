/*
 * Carries an ad manifest typed as Any, so receivers must cast it.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class ExoPlayerAdManifestUpdateAction(val adManifest: Any): Action
