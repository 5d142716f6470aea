/*
 * Shows two kinds of popup: a long, slide-in Snackbar whose default content is replaced by an
 * inflated custom layout with HTML-formatted text and a thumbnail, and an AlertDialog with a
 * single OK button. The Snackbar is already showing when it is returned, so callers keep it only
 * to dismiss or change it.
 */
package com.cylara.utils

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.text.HtmlCompat
import com.google.android.material.snackbar.Snackbar
import com.cylara.image.glideRequest

object PopupUtils {
    fun showUpNextSnackbar(
        context: Context,
        view: View,
        layoutId: Int,
        textViewId: Int,
        text: String?,
        imageViewId: Int,
        imageUrl: String?,
        toastTemplateResId: Int,
    ): Snackbar {
        val inflater = LayoutInflater.from(context)
        // Inflated without a parent because it is added to the Snackbar's own view further down.
        val customView = inflater.inflate(layoutId, null, false)
        // The safe casts mean a wrong id or an unexpected view type skips that step instead of
        // crashing.
        val upNextTextView = customView.findViewById<View>(textViewId) as? TextView
        // The template gets text as its only format argument, so a null text appears as the word
        // "null".
        upNextTextView?.text =
            HtmlCompat.fromHtml(
                context.getString(
                    toastTemplateResId,
                    text,
                ),
                HtmlCompat.FROM_HTML_MODE_LEGACY,
            )

        val thumbnailImageView = customView.findViewById<View>(imageViewId) as? ImageView
        thumbnailImageView?.let { glideRequest(it, imageUrl).into(it) }

        val snackbar =
            Snackbar.make(view, "", Snackbar.LENGTH_LONG).apply {
                animationMode = Snackbar.ANIMATION_MODE_SLIDE
                val snackbarView = this.view as ViewGroup
                // Removing the default message and action views leaves the custom layout as the
                // only child.
                snackbarView.removeAllViews()
                snackbarView.addView(customView)

                val layoutParams = snackbarView.layoutParams
                // Gravity is set only for these two parent layout types; any other type keeps its
                // default placement.
                if (layoutParams is CoordinatorLayout.LayoutParams) {
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                } else if (layoutParams is FrameLayout.LayoutParams) {
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                }

                snackbarView.applyStatusBarInsetPadding()

                show()
            }
        return snackbar
    }

    /**
     * When OK is tapped, completion runs and then the dialog is dismissed. Without a theme id, the
     * builder uses the context's default dialog theme.
     */
    fun showMessage(
        context: Context,
        title: String,
        message: String,
        themeResId: Int? = null,
        completion: (() -> Unit)? = null,
    ) {
        val alertDialogBuilder =
            if (themeResId == null) {
                AlertDialog.Builder(context)
            } else {
                AlertDialog.Builder(context, themeResId)
            }

        alertDialogBuilder
            .setTitle(title)
            .setMessage(message)
            .setNeutralButton("OK") { dialog, _ ->
                completion?.invoke()
                dialog.dismiss()
            }.create()
            .show()
    }
}
