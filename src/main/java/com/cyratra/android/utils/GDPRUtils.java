/*
 * Reads GDPR consent values that a consent tool leaves in default SharedPreferences, under the V1
 * IABConsent_ keys and the V2 IABTCF_ keys. Every getter delegates to SharedPrefUtil with a fixed
 * default. The is... methods turn the raw values into booleans, so callers can check both
 * standards without touching preference names.
 */
package com.cyratra.android.utils;

import android.content.Context;

/**
 * Utility for extracting GDPR consent info from the default SharedPreferences.
 * The utility support both V1 and V2 consent standard.
 */
public class GDPRUtils {

    /**
     * Allows to fetch consent string value for V1 consent standard
     *
     * @param context application/component context
     * @return Applicable consent-string value for the current user or empty string if value not found.
     */
    public static String getConsentString(Context context) {
        // The default is empty, so an empty result means either no consent string is stored or one
        // is stored as empty.
        return SharedPrefUtil.getStringFromDefaultSharedPref(context, "IABConsent_ConsentString", "");
    }

    /**
     * Allows to fetch from SP subject to gdpr value for V1 consent standard
     *
     * @param context application/component context
     * @return subject to gdpr value ("1" -> subject to gdpr), "0" if value not found
     */
    public static String getSubjectToGdpr(Context context) {
        // V1 stores this flag as a string, unlike the V2 integer; missing means "0".
        return SharedPrefUtil.getStringFromDefaultSharedPref(context, "IABConsent_SubjectToGDPR", "0");
    }

    /**
     * Returns whether the CMP is present or not V1 consent standard
     *
     * @param context application/component context
     * @return true if present false otherwise
     */
    public static boolean getCmpPresentValue(Context context) {
        // False when the key is absent.
        return SharedPrefUtil.getBooleanFromDefaultSharedPref(context, "IABConsent_CMPPresent", false);
    }

    /**
     * This method returns whether the user is subject to GDPR rules or not V1 consent standard
     *
     * @param context application/component context
     * @return true if the is subject to gdpr rules
     */
    public static boolean isSubjectToGdpr(Context context) {
        // Only the exact string "1" counts; "true" or " 1" would return false.
        return getSubjectToGdpr(context).equals("1");
    }

    /**
     * Allows to fetch consent string value for V2 consent standard
     *
     * @param context application/component context
     * @return Applicable consent-string value for the current user or empty string if value not found.
     */
    public static String getConsentStringV2(Context context) {
        return SharedPrefUtil.getStringFromDefaultSharedPref(context, "IABTCF_TCString", "");
    }

    /**
     * Allows to fetch subject to gdpr value for V2 consent standard
     *
     * @param context application/component context
     * @return gdpr applies value (1 -> subject to gdpr), 0 if value not found
     */
    public static int getSubjectToGdprV2(Context context) {
        // Stored as an int in V2; a missing value reads as 0, not subject.
        return SharedPrefUtil.getIntFromDefaultSharedPref(context, "IABTCF_gdprApplies", 0);
    }

    /**
     * This method returns whether the CMP is present or not V2 consent standard
     *
     * @param context application/component context
     * @return true if a CMP id is stored
     */
    public static boolean getCmpPresentValueV2(Context context) {
        // Any stored CMP id other than the -1 default counts as present, including 0.
        return SharedPrefUtil.getIntFromDefaultSharedPref(context, "IABTCF_CmpSdkID", -1) != -1;
    }

    /**
     * This method returns whether the user is subject to GDPR rules or not V2 consent standard
     *
     * @param context application/component context
     * @return true if the is subject to gdpr rules
     */
    public static boolean isSubjectToGdprV2(Context context) {
        // Example: a stored gdprApplies of 1 returns true, while 0 or an absent value returns
        // false.
        return getSubjectToGdprV2(context) == 1;
    }
}
