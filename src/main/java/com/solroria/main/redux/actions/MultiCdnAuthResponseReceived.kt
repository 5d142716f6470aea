/*
 * Wraps a non-null MultiCdnAuthResponse in a ReKotlin action for dispatch.
 */
package com.solroria.main.redux.actions

import com.solroria.main.auth.MultiCdnAuthResponse

import org.rekotlin.Action

class MultiCdnAuthResponseReceived(val response: MultiCdnAuthResponse): Action
