/*
 * Stores the caller's mutable HashMap reference, so later mutations stay visible.
 */
package com.solroria.main.redux.actions

import java.util.HashMap

import org.rekotlin.Action

class KeyMethodTagsDefinedAction(val keyMethodTags: HashMap<String, String>): Action
