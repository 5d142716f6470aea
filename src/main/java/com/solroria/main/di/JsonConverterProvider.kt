/*
 * Assembles the JsonConverter on every call. Three custom adapters are added first, for ad level,
 * DMA and log-level values. Then ten model classes, covering auth, notifications, DMA, affiliates,
 * the cached user, cue data and UPIDs, are registered one by one on the same builder before the
 * converter is built. A new model that must be converted needs its own registerTypeAdapter call
 * added ahead of build().
 */
package com.solroria.main.di

import com.solroria.androidadinsertion.model.CueData
import com.solroria.androidadinsertion.model.UpidMPU
import com.solroria.common.constants.AdLevelAdapter
import com.solroria.common.constants.EnumLogLevelAdapter
import com.solroria.common.json.JsonConverter
import com.solroria.common.models.leap.Leap
import com.solroria.common.models.leap.Notification
import com.solroria.common.models.leap.NotificationList
import com.solroria.main.auth.ClientAuthPayload
import com.solroria.main.auth.MultiCdnAuthResponseJson
import com.solroria.main.datasources.affiliates.AffiliateList
import com.solroria.main.datasources.dma.Dma
import com.solroria.main.datasources.dma.DmaAdapter
import com.solroria.main.model.CacheUserModel

import org.kodein.di.bindings.NoArgSimpleBindingKodein

internal object JsonConverterProvider : (NoArgSimpleBindingKodein<*>) -> JsonConverter {
    override fun invoke(bindingKodein: NoArgSimpleBindingKodein<*>): JsonConverter {
        // defineCustomAdapter returns the builder, so the three adapters chain here and the result
        // is kept for the registrations below.
        val builder = JsonConverter.Builder()
            .defineCustomAdapter(AdLevelAdapter())
            .defineCustomAdapter(DmaAdapter())
            .defineCustomAdapter(EnumLogLevelAdapter())

        // Each registration is a separate statement on the same builder, so the order of these
        // lines does not change which classes end up registered.
        builder.registerTypeAdapter(MultiCdnAuthResponseJson::class)
        builder.registerTypeAdapter(Leap::class)
        builder.registerTypeAdapter(Notification::class)
        builder.registerTypeAdapter(NotificationList::class)
        builder.registerTypeAdapter(Dma::class)
        builder.registerTypeAdapter(AffiliateList::class)
        builder.registerTypeAdapter(CacheUserModel::class)
        builder.registerTypeAdapter(CueData::class)
        builder.registerTypeAdapter(UpidMPU::class)
        builder.registerTypeAdapter(ClientAuthPayload::class)
        // build() comes last so that every adapter and class registered above is in place before
        // the converter is created.
        return builder.build()
    }
}
