/*
 * Normalises a publisher CCPA setting to "none", "true" or "false", and reads the app privacy
 * string from default SharedPreferences.
 */
package com.cyratra.android.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class CcpaUtil {
    public static String validateAndReturnCcpaValue(final String pubCCPAValue) {
        String validCcpaValue;

        if (TextUtils.isEmpty(pubCCPAValue)) {
            // Null or empty input also falls back to "none", logging an empty value.
            validCcpaValue = provideDefaultValue("");
        } else {
            String lowerCasePubCcpaValue = pubCCPAValue.toLowerCase();
            // Matching is case-insensitive: "TRUE" returns "true", while "yes" is logged as
            // invalid and returns "none".
            switch (lowerCasePubCcpaValue) {
                case "none":
                case "true":
                case "false":
                    validCcpaValue = lowerCasePubCcpaValue;
                    break;
                default:
                    validCcpaValue = provideDefaultValue(lowerCasePubCcpaValue);
            }
        }

        return validCcpaValue;
    }

    private static String provideDefaultValue(final String pubValue){
        String finalValue = "none";
        Logger.e("CcpaUtil",
                String.format("The value [%s] for %s is invalid. Using [%s] instead.",
                        pubValue, "cdns", finalValue));
        return finalValue;
    }

    public static String getAppPrivacyString(Context context) {
        // Returns an empty string when the key is absent.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("IABUSPrivacy_String", "");
    }
}
