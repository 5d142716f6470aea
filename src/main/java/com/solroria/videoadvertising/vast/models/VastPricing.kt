/*
 * Models a pricing element. The model and currency are read from attributes at construction, and
 * the numeric price is assigned afterwards.
 */
package com.solroria.videoadvertising.vast.models

class VastPricing(attributeList: HashMap<String, String>) {
    enum class Elements(val elementName: String) {
        Pricing("Pricing")
    }

    enum class Attributes(val key: String) {
        Model("model"),
        Currency("currency")
    }

    enum class Model {
        CPC,
        CPM,
        CPE,
        CPV;

        /**
         * Matching ignores case, so "CPM" and "cpm" both give CPM; a null model also reaches the
         * throwing branch.
         */
        companion object {
            /** @throws [IllegalArgumentException] if the provided [model] is not a [VastPricing.Model]. */
            fun fromString(model: String?): Model = when (model?.lowercase()) {
                "cpc" -> CPC
                "cpm" -> CPM
                "cpe" -> CPE
                "cpv" -> CPV
                else -> throw IllegalArgumentException("Unknown PricingModel: $model")
            }
        }
    }

    var pricing: Double? = null
    /**
     * This runs in the constructor, so an element without a recognised model attribute fails with
     * IllegalArgumentException.
     */
    val model: Model = Model.fromString(attributeList[Attributes.Model.key])
    val currency: String = attributeList[Attributes.Currency.key] ?: ""
}
