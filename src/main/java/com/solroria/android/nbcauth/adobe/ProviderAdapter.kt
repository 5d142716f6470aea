/*
 * Backs the provider list view, showing each entry's display name. Each row is inflated once and
 * tagged with a ViewHolder, so recycled rows skip the view lookups.
 */
package com.solroria.android.nbcauth.adobe

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.quatelin.leapsdk.authentication.adobepass.api.MvpdListAPI
import com.solroria.android.nbcauth.R

internal class ProviderAdapter(
    val mvpds: List<MvpdListAPI.Mvpd>,
    val inflater: LayoutInflater
) : BaseAdapter() {
    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val view = convertView ?: constructView(parent)
        // Every row this adapter hands out was built by constructView, so the tag is always a
        // ViewHolder.
        val viewHolder = view.tag as ViewHolder
        val provider = getItem(position)
        // Visibility is reset on every bind because a recycled row keeps its earlier state. The
        // logo is always hidden.
        viewHolder.displayName.visibility = View.VISIBLE
        viewHolder.logo.visibility = View.GONE
        viewHolder.displayName.text = provider.displayName
        return view
    }

    private fun constructView(parent: ViewGroup?): View {
        val view = inflater.inflate(R.layout.adapter_provider, parent, false)
        view.tag = ViewHolder(view)
        return view
    }

    override fun getItem(position: Int): MvpdListAPI.Mvpd = mvpds[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = mvpds.size
}
