/*
 * Wires one show/hide password toggle onto an icon and a text label that share a single click
 * listener. On each click the listener reads the field's current transformation to decide the new
 * state. It passes that new state to the callback before changing anything. It then swaps the
 * transformation, icon and label text together and moves the cursor to the end of the text.
 */
package com.cylara.identity.android.auth.password

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.cylara.identity.android.R
import com.cylara.identity.android.ext.ViewRole
import com.cylara.identity.android.ext.setAccessibilityRole
import com.cylara.identity.android.view.IdentityTextField

fun setupPasswordVisibilityCheck(
    clickableToggle: AppCompatImageView,
    label: AppCompatTextView,
    textInputEditText: IdentityTextField,
    clickCallback: (isVisible: Boolean) -> Unit,
) {
    // One masking instance is created per setup and reused each time the text is hidden again.
    val transformationMethod: PasswordTransformationMethod = PasswordTransformationMethod()
    // isVisible is true when the text is masked now, so it describes the state after this click:
    // masked text becomes shown, and shown text becomes masked.
    val toggleClickListener = { _: View ->
        val isVisible = textInputEditText.transformationMethod is PasswordTransformationMethod
        clickCallback.invoke(isVisible)
        val transformation: TransformationMethod
        val imageResId: Int
        val labelResId: Int
        if (isVisible) {
            // Shows plain text, while the icon and label switch to offering the hide action.
            transformation = HideReturnsTransformationMethod.getInstance()
            imageResId = R.drawable.identity_icon_hide_password
            labelResId = R.string.identity_hide_password
        } else {
            transformation = transformationMethod
            imageResId = R.drawable.identity_icon_show_password
            labelResId = R.string.identity_show_password
        }

        textInputEditText.transformationMethod = transformation
        clickableToggle.setImageResource(imageResId)
        label.setText(labelResId)

        textInputEditText.setSelection(textInputEditText.text?.length ?: 0)
    }
    clickableToggle.setOnClickListener(toggleClickListener)
    label.setOnClickListener(toggleClickListener)
    // The label is clickable text, so accessibility services announce it as a button.
    label.setAccessibilityRole(ViewRole.Button)
}
