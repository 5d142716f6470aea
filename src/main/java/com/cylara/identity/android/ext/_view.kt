package com.cylara.identity.android.ext

import android.view.MenuItem
import android.view.View
import androidx.annotation.MenuRes
import androidx.appcompat.widget.PopupMenu

/** Whether the view takes part in the layout: shown when true, gone (no space kept) when false. */
var View.isPresent: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }

@JvmName("setPresentTo")
fun View.setPresent(present: Boolean) {
    isPresent = present
}

@JvmName("getPresentNow")
fun View.getPresent(): Boolean = isPresent

/** Shows the menu [menuRes] anchored on this view; a chosen item goes to [onItemSelected]. */
fun View.showPopUpMenu(@MenuRes menuRes: Int, onItemSelected: (MenuItem) -> Unit) {
    val popup = PopupMenu(context, this)
    popup.menuInflater.inflate(menuRes, popup.menu)
    popup.setOnMenuItemClickListener { item ->
        onItemSelected(item)
        true
    }
    popup.show()
}
