/*
 * Inflates the player layout into the given canvas and keeps three parts of it: a fullscreen slate
 * image, a QoS panel and the main player container. The callback listener is told about the QoS
 * panel once during construction. It is told again whenever the panel's visibility is toggled. The
 * slate is shown with an image loaded by Picasso and hidden by clearing and collapsing it.
 */
package com.solroria.adinsertion.exoplayer

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.solroria.adinsertion.PlayerCallbackListener
import com.solroria.adinsertion.exoplayeradapter.R
import com.solroria.adinsertion.qos.QosPanel
import com.squareup.picasso.Picasso

/**
 * Container view for the player.
 */
class RePlayerView(
    canvas: FrameLayout,
    private val callbackListener: PlayerCallbackListener,
    private val picasso: Picasso
) {

    // Handles the fullscreen slate
    private val slateImage: ImageView
    // Player view for the main content.
    val playerContainer: FrameLayout
    // View containing various QoS details for debugging
    private val qosPanel: QosPanel

    init {
        // With a null root, View.inflate returns the inflated root view, and layoutInflater holds
        // that view.
        val layoutInflater = View.inflate(canvas.context, R.layout.re_player_view, null)

        layoutInflater.apply {
            // The view is detached from any parent first, because addView rejects a child that
            // already has a parent.
            if (parent != null) {
                (parent as ViewGroup).removeAllViews()
            }
        }

        canvas.addView(layoutInflater)

        slateImage = layoutInflater.findViewById(R.id.fullscreen_image)

        qosPanel = layoutInflater.findViewById(R.id.qos_panel)

        // Notify the consumer that the qosPanel is initialized.
        if (qosPanel != null) {
            callbackListener.initializeQosPanel(qosPanel)
        }
        // playerContainer is public so that callers can place the content player view inside it.
        playerContainer = layoutInflater.findViewById(R.id.main_player_container)
    }

    fun showStaticImage(url: String) {
        // Picasso loads the image asynchronously, so the slate may become visible before the image
        // appears.
        picasso.load(url).into(slateImage)
        slateImage.visibility = View.VISIBLE
    }

    fun removeStaticImage() {
        // The drawable is cleared as well as the view hidden, so the old image does not stay
        // attached while the slate is gone.
        slateImage.setImageDrawable(null)
        slateImage.visibility = View.GONE
    }

    /**
     * Switch the visibility of the QoS panel.
     */
    fun toggleQosPanel(show: Boolean) {

        qosPanel.visibility = if (show) View.VISIBLE else View.GONE
        callbackListener.toggleQosPanel(show)
    }
}
