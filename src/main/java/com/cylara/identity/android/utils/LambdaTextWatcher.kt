package com.cylara.identity.android.utils

import android.text.Editable
import android.text.TextWatcher

/**
 * TextWatcher extension to allow a simple callback by using a lambda entry that allows
 * to add a callback for onTextChanged
 */
class LambdaTextWatcher() : TextWatcher {
    /**
     * A null sequence is passed on as an empty string, so the callback always receives a non-null
     * value.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        block.invoke(s?.toString() ?: "")
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }

    private lateinit var block: (String) -> Unit

    /**
     * Use this constructor; the primary one leaves the callback unset and the first text change
     * would throw.
     */
    constructor(lamda: (String) -> Unit) : this() {
        block = lamda
    }
}
