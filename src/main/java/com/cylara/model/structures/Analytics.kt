/*
 * Holds one string-to-string map per analytics provider; each starts null and has a public getter
 * and a private setter.
 */
package com.cylara.model.structures

class Analytics {
    var adobe: HashMap<String, String>? = null
        private set

    var chartbeat: Map<String, String>? = null
        private set

    var comscore: HashMap<String, String>? = null
        private set

    var mparticle: HashMap<String, String>? = null
        private set

    var nielsen: HashMap<String, String>? = null
        private set

}
