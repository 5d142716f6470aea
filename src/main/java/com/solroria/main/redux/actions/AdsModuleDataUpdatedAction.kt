/*
 * Action carrying a non-null AdsModuleData value into the store.
 */
package com.solroria.main.redux.actions

import com.solroria.androidadinsertion.model.adprovider.adsmodule.AdsModuleData
import org.rekotlin.Action

class AdsModuleDataUpdatedAction(val adsModuleData: AdsModuleData) : Action
