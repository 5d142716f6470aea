/*
 * The inline part of a VAST ad: ad system, title, error and impression URLs, creatives and
 * extensions.
 */
package com.sky.core.player.addon.common.metadata

class InLine {
    var system: String? = null
    var title: String? = null
    val errorList: MutableList<String> = mutableListOf()
    val impressionList: MutableList<String> = mutableListOf()
    val creativeList: MutableList<Creative> = mutableListOf()
    val extensions: MutableList<Extension> = mutableListOf()
}
