/*
 * Extension helpers that choose an eyebrow provider and a label style for a content item from its
 * opinion, breaking, live and red-label flags.
 */
@file:JvmName("EyebrowDataProviderKt")

package com.cylara.views

import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Story
import com.cylara.model.structures.Video

/**
 * Stories get null. Live videos get the RED style, and every other item keeps DEFAULT.
 */
fun ContentItem.getEyebrowDataProvider(textBackgroundOverride: Boolean?): EyebrowDataProvider? {
    return when (this) {
        is Story -> null
        else -> EyebrowDataProvider.Builder(this).also { builder ->
            (this as? Video)?.takeIf { it.isLive == true }?.also {
                builder.eyebrowStyle = EyebrowDataProvider.MediaEyebrowStyle.RED
            }
            builder.textBackgroundOverride = textBackgroundOverride
        }.build()
    }
}

/**
 * Checks run in order, so opinion wins: opinion with a red label is HIGHLIGHT, but breaking with a
 * red label is RED.
 */
fun ContentItem.labelStyle(): LabelStyle = when {
    this.opinion == true -> LabelStyle.HIGHLIGHT
    this.shouldBeHighlighted() && this.showRedLabel != true -> LabelStyle.HIGHLIGHT
    this.showRedLabel == true -> LabelStyle.RED
    else -> LabelStyle.DEFAULT
}

/**
 * Null flags count as false.
 */
fun ContentItem.shouldBeHighlighted() = this.opinion == true || this.breaking == true
