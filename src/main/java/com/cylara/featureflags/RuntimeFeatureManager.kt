/*
 * Stores per-flag override values in a private SharedPreferences file and builds the debug UI that
 * edits them. Strings and Booleans are stored natively, while Int, Double and FeatureJson values
 * are stored as their toString text and parsed back by the type of the flag's fallbackState, which
 * every read and write dispatches on. A flag counts as overridden only while its key exists in the
 * file. initFeatureDebugView's enable switch creates that key by writing the fallback, or removes
 * it, and the value editor reads, validates and writes through the same key.
 */
package com.cylara.featureflags

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.text.InputType
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreference
import com.cylara.featureflags.utils.Logger
import com.cylara.featureflags.utils.deserializeFeatureJson
import com.cylara.featureflags.utils.getNonNullString
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class RuntimeFeatureManager(applicationContext: Application) : FeatureManager {

    private val preferences: SharedPreferences

    init {
        // This name must match the sharedPreferencesName set in initFeatureDebugView, so that
        // editors persisting by feature.key write to the file this class reads.
        preferences = applicationContext.getSharedPreferences("RuntimeFeatureFlags", Context.MODE_PRIVATE)
    }

    /**
     * Reads the stored override, or the fallback when the key is absent. Numbers are parsed from
     * text, so an Int flag with fallback 5 and stored "12" returns 12, and with nothing stored it
     * returns "5".toInt() = 5.
     */
    override fun <T : Any> getFeatureValue(feature: Feature<T>): T? {
        return when (val fallback = feature.fallbackState) {
            is String -> preferences.getString(feature.key, fallback) as T?
            is Boolean -> preferences.getBoolean(feature.key, fallback) as T
            is Double -> preferences.getString(feature.key, fallback.toString())
                ?.toDouble() as T?
            is Int -> preferences.getString(feature.key, fallback.toString())
                ?.toInt() as T?
            is FeatureJson<*> -> {
                // FeatureJson is kept as raw text; the stored string is rewrapped with the
                // fallback's deserializeType rather than parsed here.
                val value = preferences.getNonNullString(feature.key, fallback.toString())
                FeatureJson(fallback.deserializeType, value) as T
            }
            else -> throw UnsupportedOperationException("Unsupported data type")
        }
    }

    private fun <T : Any> setFeatureValue(feature: Feature<T>, value: T) {
        val editor = preferences.edit()
        // Each branch yields the editor, so the single apply() below commits asynchronously; the
        // else branch throws before anything is written.
        when (value) {
            is String -> editor.putString(feature.key, value)
            is Double, is Int, is FeatureJson<*> -> editor.putString(feature.key, value.toString())
            is Boolean -> editor.putBoolean(feature.key, value)
            else -> throw UnsupportedOperationException("Unsupported data type")
        }.apply()
    }

    /**
     * Only summaries of text and number editors use this. Boolean has no branch because Boolean
     * flags get a SwitchPreference editor, which updateSummary skips.
     */
    private fun <T : Any> convertFeatureValueToString(feature: Feature<T>, value: T?): String {
        return when (feature.fallbackState) {
            is String -> value as String
            is FeatureJson<*>, is Double, is Int -> value.toString()
            else -> throw UnsupportedOperationException("Unsupported data type")
        }
    }

    /**
     * Parses the edited text into the fallback's type before storing; text that doesn't parse as
     * the flag's number type, such as "1.5" on an Int flag, is not stored.
     */
    private fun <T : Any> convertStringAndSetFeatureValue(feature: Feature<T>, value: String) {
        // For String flags an empty text is stored as it is; for Int or Double flags it fails to
        // parse and the stored value stays unchanged.
        when (val fallback = feature.fallbackState) {
            is String -> setFeatureValue(feature, value as T)
            is Double -> value.toDoubleOrNull()?.let { setFeatureValue(feature, it as T) }
            is Int -> value.toIntOrNull()?.let { setFeatureValue(feature, it as T) }
            is FeatureJson<*> -> setFeatureValue(feature, FeatureJson(fallback.deserializeType, value) as T)
            else -> throw UnsupportedOperationException("Unsupported data type")
        }
    }

    override fun <T : Any> initFeatureDebugView(
        context: Context,
        preferenceGroup: PreferenceGroup,
        feature: Feature<T>
    ) {
        // The category is added to the group first so that it is attached and its
        // preferenceManager exists for the next line.
        val rootScreen = PreferenceCategory(context).also { preferenceGroup.addPreference(it) }
        // Uses the same file as preferences, so the Boolean value switch, which persists under
        // feature.key, writes the override this class reads.
        rootScreen.preferenceManager.sharedPreferencesName = "RuntimeFeatureFlags"
        rootScreen.title = "Local override"

        val enableOverride = SwitchPreference(context).also { rootScreen.addPreference(it) }

        val keyEditor = getValueEditor(context, feature).also { rootScreen.addPreference(it) }
        enableOverride.apply {
            title = context.getString(R.string.enable_override)
            // The switch reflects only whether a key is stored, not what value it holds.
            isChecked = hasFeature(feature)

            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                val enabled = newValue as Boolean
                keyEditor.isEnabled = enabled
                if (!enabled) {
                    // Removing the key drops the override, so hasFeature becomes false and
                    // getFeatureValue returns the fallback; the summary is then refreshed to show
                    // that fallback.
                    preferences.edit().remove(feature.key).apply()
                    keyEditor.updateSummary(feature)
                } else {
                    // Enabling seeds the override with the fallback, so a key exists before any
                    // edit is made.
                    setFeatureValue(feature, feature.fallbackState)
                }
                // Returning true accepts the toggle, so the switch shows its new state.
                true
            }
        }
        // The editor starts disabled unless an override is already stored.
        keyEditor.isEnabled = enableOverride.isChecked
    }

    private fun <T : Any> getValueEditor(context: Context, feature: Feature<T>): Preference {
        return when (feature.fallbackState) {
            is Boolean -> SwitchPreference(context).also { switch ->
                switch.key = feature.key
                switch.title = context.getString(R.string.enabled)
                // This is the effective value, so with no override the switch shows the fallback.
                val value = getFeatureValue(feature) as Boolean
                switch.isChecked = value
            }
            is String,
            is FeatureJson<*> -> EditTextPreference(context).also { keyInput ->
                keyInput.key = feature.key
                keyInput.title = context.getString(R.string.text_value)
                keyInput.dialogMessage = context.getString(R.string.change_text_value)
                keyInput.text = getFeatureValue(feature).toString()

                attachListeners(keyInput, feature, InputType.TYPE_CLASS_TEXT)
            }
            is Double,
            is Int -> EditTextPreference(context).also { keyInput ->
                keyInput.key = feature.key
                keyInput.title = context.getString(R.string.number_value)
                keyInput.dialogMessage = context.getString(R.string.change_number_value)
                val inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                // Number editors get no initial text here; the bind listener fills the dialog
                // field from getFeatureValue each time it opens. The flags allow a sign and a
                // decimal point for both Int and Double.
                attachListeners(keyInput, feature, inputType)
            }
            else -> throw UnsupportedOperationException("Unsupported data type")
        }
    }

    private fun <T : Any> attachListeners(editPreference: EditTextPreference , feature: Feature<T>, inputType : Int){
        editPreference.updateSummary(feature)
        // Runs each time the dialog field is bound, re-reading the current value so the field
        // shows the stored override or the fallback, with the given input type.
        editPreference.setOnBindEditTextListener { text ->
            text.inputType = inputType
            text.selectAll()
            val value = getFeatureValue(feature)
            text.setText(value.toString())
        }

        // The value is stored manually, so the listener always returns false to skip the default persistence.
        editPreference.setOnPreferenceChangeListener(Preference.OnPreferenceChangeListener { _, newValue ->
            if (feature.fallbackState is FeatureJson<*>){
                val json = newValue as String
                // This is only a syntax check; whether the JSON fits the flag's type is checked in
                // the next condition.
                val isValidJson = isJSONValid(json)
                if (!isValidJson) {
                    Logger.d("FeatureFlagLibrary", "Invalid format :$newValue")
                    return@OnPreferenceChangeListener false
                }
            }
            // Syntactically valid JSON must also deserialize into the flag's type; a null result
            // rejects the text without storing it.
            if (feature.fallbackState is FeatureJson<*> && deserializeFeatureJson(feature as Feature<FeatureJson<Any>>, newValue as String) == null){
                Logger.w("FeatureFlagLibrary", "Invalid format")
                return@OnPreferenceChangeListener false
            }
            convertStringAndSetFeatureValue(
                feature,
                newValue as String
            )
            // Refreshes the summary from the value just stored.
            editPreference.updateSummary(feature)
            false
        })
    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array. For example, "[1,2]" fails
     * JSONObject but passes JSONArray and returns true, while "abc" fails both and returns false.
     */
    private fun isJSONValid(test: String): Boolean {
        try {
            JSONObject(test)
        } catch (ex: JSONException) {
            // e.g. in case JSONArray is valid as well...
            try {
                JSONArray(test)
            } catch (ex1: JSONException) {
                return false
            }
        }
        return true
    }

    // Shows the override value, or the fallback value when no override is stored; switches are skipped.
    private fun <T : Any> Preference.updateSummary(feature: Feature<T>) {
        if (this !is SwitchPreference) {
            summary =
                if (hasFeature(feature)) {
                    val value = getFeatureValue(feature)
                    convertFeatureValueToString(feature, value)
                } else {
                    // With an empty String fallback, the placeholder text is shown instead of a
                    // blank summary.
                    feature.fallbackState.toString().ifEmpty { "No override value" }
                }
        }
    }

    /**
     * An override is active exactly when the key exists in the file, whatever its value.
     */
    override fun <T : Any> hasFeature(feature: Feature<T>): Boolean {
        return preferences.contains(feature.key)
    }
}
