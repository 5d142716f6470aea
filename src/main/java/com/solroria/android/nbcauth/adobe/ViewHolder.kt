/*
 * Holds the display-name text and logo image of one inflated provider row, found once at
 * construction so the adapter can rebind without searching again.
 */
package com.solroria.android.nbcauth.adobe

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.solroria.android.nbcauth.R

internal class ViewHolder(view: View) {
    var displayName: TextView
    var logo: ImageView

    init {
        this.displayName = view.findViewById(R.id.displayName) as TextView
        this.logo = view.findViewById(R.id.logo) as ImageView
    }
}
