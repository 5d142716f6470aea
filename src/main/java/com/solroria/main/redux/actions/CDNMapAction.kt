/*
 * Action carrying a HashMap of String keys to String values.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class CDNMapAction(val cdnMap: HashMap<String, String>) : Action
