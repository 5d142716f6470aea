/*
 * Subscribes to the shared store's config state. It pushes each non-null resource into a
 * BehaviorRelay, which keeps the latest value for later subscribers. Nothing is received until
 * init is called.
 */
package com.solroria.main.ads

import com.jakewharton.rxrelay2.BehaviorRelay
import com.solroria.androidadinsertion.model.adprovider.adsmodule.AdsModuleData
import com.solroria.androidadinsertion.redux.state.ConfigState
import com.solroria.common.models.Resource
import com.solroria.main.redux.ReStore
import com.solroria.main.redux.state.AppState
import org.rekotlin.StoreSubscriber

internal class AdsModule : StoreSubscriber<ConfigState> {

    var adsModuleData: AdsModuleData? = null
        private set

    private val resource: BehaviorRelay<Resource> = BehaviorRelay.create()

    fun init() {
        ReStore.store.subscribe(this) {
            // Narrows the subscription so newState receives only the configState slice of
            // AppState.
            it.select { item: AppState -> item.configState }
        }
    }

    override fun newState(state: ConfigState) {
        // A null state or resource is ignored, so the relay keeps its previous value.
        state?.resource?.let { resource.accept(it) }
    }
}
