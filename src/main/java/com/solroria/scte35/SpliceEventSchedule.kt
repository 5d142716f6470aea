/*
 * Holds an optional splice time and a list of tagged component entries. Both can be set only from
 * inside the module.
 */
package com.solroria.scte35

class SpliceEventSchedule : SpliceEvent() {

    var spliceTime: Long? = null
        internal set

    var components: Array<Component>? = null
        internal set

    data class Component(val tag: Int, val timeType: Long)

}
