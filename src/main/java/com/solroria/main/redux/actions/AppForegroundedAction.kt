/*
 * Action with no payload, read by handlers only through its type.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class AppForegroundedAction : Action
