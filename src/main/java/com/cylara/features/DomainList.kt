/*
 * A mutable list of strings whose overridden lookup, removal and size members each forward
 * straight to ArrayList, so it behaves exactly like ArrayList<String>.
 */
package com.cylara.features

class DomainList : ArrayList<String>() {
    override fun remove(element: String): Boolean {
        return super.remove(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: String): Int {
        return super.indexOf(element)
    }

    override fun contains(element: String): Boolean {
        return super.contains(element)
    }

    override fun lastIndexOf(element: String): Int {
        return super.lastIndexOf(element)
    }
}
