/*
 * Holds one row's drawable resource id and title for ValuePropAdapter.
 */
package com.cylara.identity.android.adapter

data class ValueProp(val image: Int, val title: String)
