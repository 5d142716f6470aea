/*
 * Carries a non-null dmaStationCode string as a ReKotlin store action.
 */
package com.solroria.main.redux.actions

import org.rekotlin.Action

class DmaStationCodeResolvedAction(val dmaStationCode: String): Action
