package com.cylara.identity.android.ext

import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.annotation.StringRes
import com.cylara.identity.android.R
import com.cylara.identity.config.LinksConfig

/**
 * Adds a link to an existing string in the TextView.
 * @param linkText  The link text.
 * @param linkUrl   The link Url (starts with a protocol description, for example: for web: http(s)://; for a phone call: tel:; for mail: mailto: ).
 * @param updateSpan Update the text style (color, boldness, typeface, etc.)
 * @param onClick    Do something on a click. Url is launched automatically.
 * @return The TextView itself, so calls can be chained.
 */
fun TextView.addLink(
	@StringRes linkText: Int,
	linkUrl: String,
	updateSpan: (TextPaint) -> Unit = {},
	onClick: () -> Unit = {}
) =
	addLink(context.getString(linkText), linkUrl, updateSpan, onClick)

/**
 * Adds a link to an existing string in the TextView.
 * @param linkText  The link text.
 * @param linkUrl   The link Url (starts with a protocol description, for example: for web: http(s)://; for a phone call: tel:; for mail: mailto: ).
 * @param updateSpan Update the text style (color, boldness, typeface, etc.)
 * @param onClick    Do something on a click. Url is launched automatically.
 * @return The TextView itself, so calls can be chained.
 */
fun TextView.addLink(linkText: String,
                     linkUrl: String,
                     updateSpan: (TextPaint) -> Unit = {},
                     onClick: () -> Unit = {}): TextView {
	// Without LinkMovementMethod, clickable spans render but never receive taps.
	movementMethod = LinkMovementMethod.getInstance()

	// Wraps the current text, so spans already on it are kept; calling addLink again adds another
	// link on top of the earlier ones.
	val ss = SpannableString(this.text)
	// Only the first occurrence is linked. An empty linkText matches at index 0 and yields a
	// zero-length span.
	val startIndexOfLink = ss.indexOf(linkText)
	// When the text is not found nothing is linked, but the text is still reassigned and the
	// movement method still set.
	if(startIndexOfLink>=0) {
		ss.setSpan(LinkClickSpan(updateSpan) {
			onClick()
			// onClick runs before the Intent is started, so it cannot cancel the launch. A URL
			// with no activity to handle it makes startActivity throw.
			context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)))
		}, startIndexOfLink, startIndexOfLink + linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
	}
	// The span only takes effect once the spannable is assigned back; editing the old text has no
	// effect.
	this.text = ss
	return this
}

/**
 * Adds [Privacy Policy] and [Terms of Use] links into the TextView
 * The link texts are taken from resources:
 * [R.string.identity_terms_of_use_link]
 * [R.string.identity_privacy_policy_link]
 */
fun TextView.addPrivacyAndTermsLinks(config: LinksConfig, callback: (String)->Unit) {

	// Setup the TextView to get the spans links actually clickable
    movementMethod = LinkMovementMethod.getInstance()

	// Get a new SpannableString for this TextView
	val ss : SpannableString = SpannableString(text)

	// Get the designated link text
	val termsLinkText = context.getString(R.string.identity_terms_of_use_link)
    // Get the start index of the first occurrence of the link in this text
	var startIndexOfLink = ss.indexOf(termsLinkText)
	if (startIndexOfLink>=0) {
		ss.setSpan(CustomUrlSpan(config.terms, true, callback),
			startIndexOfLink,
			startIndexOfLink + termsLinkText.length,
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
		)
	}

	// Get the designated link text
	val privacyLinkText = context.getString(R.string.identity_privacy_policy_link)
	// Get the start index of the first occurrence of the link in this text
	startIndexOfLink = ss.indexOf(privacyLinkText)
	// The search runs on the same spannable, so if both link texts overlap, both spans apply to
	// the shared range.
	if (startIndexOfLink>=0) {
		ss.setSpan(CustomUrlSpan(config.privacy, true, callback),
			startIndexOfLink,
			startIndexOfLink + privacyLinkText.length,
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
		)
	}

	// Commit the links into the TextView
	this.text = ss
}
