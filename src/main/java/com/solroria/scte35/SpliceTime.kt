/*
 * Holds an optional PTS time that can be set only from inside the module.
 */
package com.solroria.scte35

class SpliceTime {

    var ptsTime: Long? = null
        internal set

}
