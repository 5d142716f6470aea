package com.cylara.push

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import com.cylara.injection.AppModule

/** Debug row listing the push tags this device is subscribed to. */
class NBCPushTagsPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : Preference(context, attrs) {
    init {
        updateSummary()
    }

    fun updateSummary() {
        val tags = AppModule.pushTagManager.subscribedTags
        summary = if (tags.isEmpty()) "No tags" else tags.joinToString(", ")
    }
}
