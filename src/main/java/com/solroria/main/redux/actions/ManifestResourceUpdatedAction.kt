/*
 * Has no payload and no equals, so instances compare only by identity.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class ManifestResourceUpdatedAction(): Action
