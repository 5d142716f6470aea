/*
 * Carries a content manifest typed as Any, so consumers must cast it.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class ExoPlayerContentManifestUpdateAction(val manifest: Any): Action
