/*
 * Declares an empty interface with no members, adding no behaviour.
 */
package com.cylara.adapters.component

interface Scrollable {
}
