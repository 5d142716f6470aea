/*
 * The event of a splice_insert command: a splice time for program splices, or a tagged splice time
 * per component. Immediate splices carry no time.
 */
package com.solroria.scte35

class SpliceEventInsert : SpliceEvent() {

    var spliceTime: SpliceTime? = null
        internal set

    var components: Array<Component>? = null
        internal set

    data class Component(val tag: Int, val spliceTime: SpliceTime?)
}
