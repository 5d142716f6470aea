/*
 * Chooses between a branding logo and a plain text header for a page heading, sets accessibility
 * text on whichever is shown, and can tint an accent line. The logo URL comes from the positive or
 * negative logo, preferring its cloudinary URL when that feature flag is on, and a non-empty URL
 * selects the logo path. The returned string is the branding accessibility label when a logo was
 * chosen and has one; otherwise it is the header.
 */
package com.cylara.adapters.component

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import com.cylara.R
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.image.NBCImageView
import com.cylara.injection.AppModule
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.model.structures.BrandingData
import com.cylara.model.structures.BrandingLogo
import com.cylara.views.BrandingClickListener
import com.cylara.views.setGone

class BrandingHeaderBinder {

    fun bindAndReturnHeaderDescription(
        headerView: TextView?,
        header: String?,
        logoView: NBCImageView?,
        branding: BrandingData?,
        primaryLineView: View? = null,
        pageAccentColor: String? = null,
        usePositiveLogo: Boolean = true,
        isLogoClickable: Boolean = true
    ): String? {
        val logoUrl = if (usePositiveLogo) branding?.positiveLogo.getLogoUrl() else branding?.negativeLogo.getLogoUrl()
        val showLogo = !logoUrl.isNullOrEmpty()
        // The header and the logo are toggled with opposite arguments, so only one of them is
        // meant to be visible.
        if (headerView != null) {
            headerView.setGone(showLogo)
        }
        if (logoView != null) {
            logoView.setGone(!showLogo)
        }

        // With no branding the listener is set to null, which clears any listener left on the view
        // by a previous bind.
        if (isLogoClickable && logoView != null) {
            logoView.setOnClickListener(branding?.let { BrandingClickListener(it) })
        }

        var accessibilityLabel: String? = null

        if (showLogo) {
            accessibilityLabel = branding?.accessibilityLabel
            logoView?.contentDescription =
                AppModule.context.getString(R.string.accessibility_label_header) + " " + (accessibilityLabel
                    ?: header)
            // If the image fails to load, the callback swaps back to the text header, using the
            // branding label as its text, or the header when there is no label.
            logoView?.setImage(logoUrl, false) {
                logoView.setGone(true)
                headerView?.setGone(false)
                headerView?.text = accessibilityLabel ?: header
                headerView?.contentDescription =
                    AppModule.context.getString(R.string.accessibility_label_header) + " " + (accessibilityLabel ?: header)
            }
        } else {
            headerView?.text = header
            headerView?.contentDescription =
                AppModule.context.getString(R.string.accessibility_label_header) + " " + header

        }

        // Expects a string that Color.parseColor accepts, such as "#RRGGBB"; anything else throws
        // IllegalArgumentException.
        if (pageAccentColor != null) {
            val colorInt = Color.parseColor(pageAccentColor)
            val drawable = ColorDrawable(colorInt)
            primaryLineView?.background = drawable
        }

        return accessibilityLabel ?: header
    }

    /**
     * Returns null for a null logo. With the flag on, a null cloudinary URL still falls back to
     * the plain url.
     */
    private fun BrandingLogo?.getLogoUrl() =
        (if (ConfigManager.logAndGetFeatureValue(Features.cloudinary) == true && this != null) cloudinaryURL else null)
            ?: this?.url
}
