/*
 * Models a viewable impression element. Its id is empty when missing, and there is one string
 * array for each child kind, each starting empty.
 */
package com.solroria.videoadvertising.vast.models

class VastViewableImpression(attributeList: HashMap<String, String>) {
    enum class Elements(val elementName: String) {
        ViewableImpression("ViewableImpression"),
        Viewable("Viewable"),
        NotViewable("NotViewable"),
        ViewUndetermined("ViewUndetermined")
    }

    enum class Attributes(val key: String) {
        Id("id")
    }

    val id: String = attributeList[Attributes.Id.key] ?: ""

    /**
     * Arrays have a fixed length, so adding entries means assigning a whole new array.
     */
    var viewable: Array<String> = arrayOf()
    var notViewable: Array<String> = arrayOf()
    var viewUndetermined: Array<String> = arrayOf()
}
