/*
 * Carries timeBuffering as a Long, and the type fixes no time unit.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class SetTimeBufferingAction(val timeBuffering: Long): Action
