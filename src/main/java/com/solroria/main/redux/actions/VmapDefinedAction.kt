/*
 * Redux action carrying a defined VMAP for the store.
 */
package com.solroria.main.redux.actions

import com.solroria.videoadvertising.vmap.models.Vmap
import org.rekotlin.Action

class VmapDefinedAction(
    val vmap: Vmap
) : Action
