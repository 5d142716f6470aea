/*
 * Carries startupTime as a Long, and the type fixes no time unit.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class StartupTimeUpdatedAction(val startupTime: Long): Action
