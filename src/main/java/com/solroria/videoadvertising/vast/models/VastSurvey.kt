/*
 * Models a survey element whose type attribute, null when absent, is read at construction and
 * whose survey text is assigned afterwards.
 */
package com.solroria.videoadvertising.vast.models

class VastSurvey(attributeList: HashMap<String, String>) {
    enum class Elements(val elementName: String) {
        Survey("Survey")
    }

    enum class Attributes(val key: String) {
        Type("type")
    }

    val type = attributeList[Attributes.Type.key]
    var survey: String? = null
}
