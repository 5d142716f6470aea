/*
 * Asks for a new resource to be loaded; ConfigMiddleware turns it into the manifest and player resource updates.
 */
package com.solroria.main.redux.actions

import com.solroria.common.models.Resource

import org.rekotlin.Action

class ResourceUpdated(val resource: Resource): Action
