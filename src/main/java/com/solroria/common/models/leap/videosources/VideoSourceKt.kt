/*
 * Totals the camera weights of video sources, counting a missing weight as zero.
 */
@file:JvmName("VideoSourceKt")

package com.solroria.common.models.leap.videosources

fun Collection<VideoSource>.weightSum() =
    this.map { source ->
        source.cameraWeight ?: 0
    }.sum()
