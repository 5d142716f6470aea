/*
 * Carries a Float framerate value as an action payload, with no validation.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class FramerateUpdatedAction(val framerate: Float): Action
