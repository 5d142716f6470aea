/*
 * Action carrying a non-null device IP String for the store.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class DeviceIpDefinedAction(val deviceIp: String) : Action
