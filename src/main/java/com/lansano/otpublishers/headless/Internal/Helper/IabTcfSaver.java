/*
 * Copies a decoded IAB TCF v2 consent record into the standard IABTCF_ keys of the app's default
 * shared preferences, then builds per-purpose and per-vendor 0/1 maps from the same bit strings
 * and writes them into the default user's preferences. processTcString follows
 * consentPreferences.t() → "fetch" → "syncGroups" → the group named by consentPreferences.u() →
 * "tcStringV2Decoded" and passes that object to saveTcString. saveTcString batches the IABTCF_
 * writes in one editor and applies it. It then updates vendor statuses, the consentable purposes
 * and the isServiceSpecific flag, and ends by re-running the stored-groups sync. Every bit-string
 * read goes through getDigitAt, which treats positions as 1-based.
 */
package com.lansano.otpublishers.headless.Internal.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.lansano.otpublishers.headless.Internal.Log.OTLogger;
import com.lansano.otpublishers.headless.Internal.Models.GroupsValidator;
import com.lansano.otpublishers.headless.Internal.OTCommonUtils;
import com.lansano.otpublishers.headless.Internal.Preferences.ConsentPreferences;
import com.lansano.otpublishers.headless.Internal.Preferences.UserPreferences;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IabTcfSaver {

    private static final String TAG = "IABTCStringParser";
    private static final String PREF_KEY_PUBLISHER_STRING = "IABTCF_PublisherConsent";
    private static final String PREF_KEY_PUBLISHER_RESTRICTIONS_PREFIX = "IABTCF_PublisherRestrictions";
    private static final String PREF_KEY_PUBLISHER_CUSTOM_PURPOSE_CONSENTS = "IABTCF_PublisherCustomPurposesConsents";
    private static final String PREF_KEY_PUBLISHER_CUSTOM_PURPOSE_LEGINT = "IABTCF_PublisherCustomPurposesLegitimateInterests";
    private static final String PREF_KEY_PUBLISHER_LEGINT = "IABTCF_PublisherLegitimateInterests";

    @NonNull
    public final com.lansano.otpublishers.headless.Internal.Preferences.ConsentPreferences consentPreferences;

    @NonNull
    public final com.lansano.otpublishers.headless.Internal.Preferences.UserPreferences userPreferences;

    @NonNull
    public final SharedPreferences defaultPreferences;

    @NonNull
    public final Context context;

    /**
     * All three stores are built from the same context; userPreferences is bound to the
     * "OTT_DEFAULT_USER" profile, which saveConsentablePurposes and saveVendorList write into.
     */
    public IabTcfSaver(@NonNull Context context) {
        this.context = context;
        consentPreferences = new ConsentPreferences(context);
        userPreferences = new UserPreferences(context, "OTT_DEFAULT_USER");
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns true only when contentKey equals "IAB2" ignoring case, consentPreferences.n()
     * returns 2 and consentPreferences.C() returns true; the checks short-circuit in that order,
     * so C() is never called for other keys.
     */
    public boolean isIab2Applicable(@NonNull String contentKey) {
        if (!"IAB2".equalsIgnoreCase(contentKey))
            return false;
        if (consentPreferences.n() != 2)
            return false;
        return consentPreferences.C();
    }

    @NonNull
    public final JSONObject getSyncGroups() throws JSONException {
        // Falls back to an empty object when the stored root lacks "fetch" or "fetch" lacks
        // "syncGroups", so callers can test group names with has() without null checks; a value
        // that is present but not a JSON object throws JSONException.
        JSONObject syncGroups = new JSONObject();
        JSONObject root = consentPreferences.t();
        if (root.has("fetch")) {
            JSONObject fetchObject = root.getJSONObject("fetch");
            if (fetchObject.has("syncGroups"))
                syncGroups = fetchObject.getJSONObject("syncGroups");
        }
        return syncGroups;
    }

    /**
     * Follows the same lookup path as processTcString and reports whether it would reach a decoded
     * record, returning false as soon as OTCommonUtils.d rejects the group name or the name is
     * missing from the sync groups.
     */
    public boolean hasDecodedTcString() throws JSONException {
        String syncGroupName = consentPreferences.u();
        if (OTCommonUtils.d(syncGroupName))
            return false;
        JSONObject syncGroups = getSyncGroups();
        if (!syncGroups.has(syncGroupName))
            return false;
        JSONObject sync = syncGroups.getJSONObject(syncGroupName);
        return sync.has("tcStringV2Decoded");
    }

    /**
     * Does nothing unless every lookup step succeeds, so a missing group or record leaves all
     * stored IABTCF_ values as they were.
     */
    public void processTcString() throws JSONException {
        String syncGroupName = consentPreferences.u();
        if (OTCommonUtils.d(syncGroupName))
            return;
        JSONObject syncGroups = getSyncGroups();
        if (!syncGroups.has(syncGroupName))
            return;
        JSONObject sync = syncGroups.getJSONObject(syncGroupName);
        if (!sync.has("tcStringV2Decoded"))
            return;
        JSONObject decoded = sync.getJSONObject("tcStringV2Decoded");
        saveTcString(decoded);
    }

    /**
     * A key absent from the JSON leaves any value already stored under prefKey untouched rather
     * than removing it; the other put helpers behave the same way.
     */
    public final void putIntIfPresent(@NonNull JSONObject obj, @NonNull SharedPreferences.Editor editor,
                                 @NonNull String key, @NonNull String prefKey) throws JSONException {
        if (obj.has(key))
            editor.putInt(prefKey, obj.getInt(key));
    }

    /**
     * Booleans are stored as 1 or 0, e.g. "gdprApplies": true becomes IABTCF_gdprApplies = 1;
     * org.json getBoolean also accepts the strings "true" and "false" and throws JSONException for
     * anything else.
     */
    public final void putBooleanAsInt(@NonNull JSONObject obj, @NonNull SharedPreferences.Editor editor,
                                 @NonNull String key, @NonNull String prefKey) throws JSONException {
        if (obj.has(key)) {
            boolean value = obj.getBoolean(key);
            int intValue = value ? 1 : 0;
            editor.putInt(prefKey, intValue);
        }
    }

    public final void putStringIfPresent(@NonNull JSONObject obj, @NonNull SharedPreferences.Editor editor,
                                    @NonNull String key, @NonNull String prefKey) throws JSONException {
        if (obj.has(key))
            editor.putString(prefKey, obj.getString(key));
    }

    @VisibleForTesting
    public void saveTcString(@NonNull JSONObject tcStringDecoded) throws JSONException {
        // Every IABTCF_ key goes through this single editor and is committed together by the
        // apply() below; savePublisherConsents writes into the same editor, so it has to run
        // before apply().
        SharedPreferences.Editor editor = defaultPreferences.edit();
        // Int values
        putIntIfPresent(tcStringDecoded, editor, "cmpId", "IABTCF_CmpSdkID");
        putIntIfPresent(tcStringDecoded, editor, "cmpVersion", "IABTCF_CmpSdkVersion");
        putIntIfPresent(tcStringDecoded, editor, "tcfPolicyVersion", "IABTCF_PolicyVersion");
        putBooleanAsInt(tcStringDecoded, editor, "useNonStandardStacks", "IABTCF_UseNonStandardStacks");
        putBooleanAsInt(tcStringDecoded, editor, "gdprApplies", "IABTCF_gdprApplies");
        putBooleanAsInt(tcStringDecoded, editor, "purposeOneTreatment", "IABTCF_PurposeOneTreatment");
        // String values
        putStringIfPresent(tcStringDecoded, editor, "publisherCC", "IABTCF_PublisherCC");
        putStringIfPresent(tcStringDecoded, editor, "tcString", "IABTCF_TCString");
        // These locals keep the raw bit strings for the derived maps built after apply(); each
        // stays null when its key is missing, which makes every derived entry 0.
        String publisherConsents = null;
        String publisherLegints = null;
        // Special feature opt ins
        String specialFeatureOptins = null;
        if (tcStringDecoded.has("specialFeatureOptins")) {
            specialFeatureOptins = tcStringDecoded.getString("specialFeatureOptins");
            editor.putString("IABTCF_SpecialFeaturesOptIns", specialFeatureOptins);
        }
        // Purpose child object
        if (tcStringDecoded.has("purpose")) {
            JSONObject purpose = tcStringDecoded.getJSONObject("purpose");
            if (purpose.has("consents")) {
                publisherConsents = purpose.getString("consents");
                editor.putString("IABTCF_PurposeConsents", publisherConsents);
            }
            if (purpose.has("legitimateInterests")) {
                publisherLegints = purpose.getString("legitimateInterests");
                editor.putString("IABTCF_PurposeLegitimateInterests", publisherLegints);
            }
        }
        // Vendor child object
        String vendorConsent = null;
        String vendorLegInt = null;
        if (tcStringDecoded.has("vendor")) {
            JSONObject vendor = tcStringDecoded.getJSONObject("vendor");
            if (vendor.has("consents")) {
                vendorConsent = vendor.getString("consents");
                editor.putString("IABTCF_VendorConsents", vendorConsent);
            }
            if (vendor.has("legitimateInterests")) {
                vendorLegInt = vendor.getString("legitimateInterests");
                editor.putString("IABTCF_VendorLegitimateInterests", vendor.getString("legitimateInterests"));
            }
        }
        // Publisher child object
        savePublisherConsents(tcStringDecoded, editor);
        // Updating the shared preferences
        editor.apply();
        // apply() updates the in-memory default preferences at once and writes to disk in the
        // background; the vendor and purpose maps below are saved through userPreferences with
        // their own editors.
        updateVendorStatus(vendorConsent, vendorLegInt);
        saveConsentablePurposes(publisherConsents, publisherLegints, specialFeatureOptins);
        // Saving isServiceSpecific value in the UserPreferences
        if (tcStringDecoded.has("isServiceSpecific")) {
            // Stored as a real boolean in the default user's preferences, unlike the IABTCF_ flags
            // above, which are saved as 0/1 ints.
            boolean isServiceSpecific = tcStringDecoded.getBoolean("isServiceSpecific");
            OTLogger.a(TAG, "saving IsServiceSpecific value: " + isServiceSpecific);
            new UserPreferences(context, "OTT_DEFAULT_USER").b().edit()
                    .putBoolean("isServiceSpecific", isServiceSpecific)
                    .apply();
        }
        // Re-applying the stored groups
        applyStoredGroups();
    }

    /**
     * Writes only into the caller's editor and never applies it. Restriction keys "1" to "10" are
     * copied one by one, so key "3" lands in IABTCF_PublisherRestrictions3; any other keys in the
     * restrictions object are ignored.
     */
    public final void savePublisherConsents(@NonNull JSONObject tcStringDecoded,
                                       @NonNull SharedPreferences.Editor editor) throws JSONException {
        if (!tcStringDecoded.has("publisher"))
            return;
        JSONObject publisher = tcStringDecoded.getJSONObject("publisher");
        if (publisher.has("restrictions")) {
            JSONObject purposeRestrictions = publisher.getJSONObject("restrictions");
            for (int i = 1; i <= 10; i++) {
                String key = Integer.toString(i);
                putStringIfPresent(purposeRestrictions, editor, key, PREF_KEY_PUBLISHER_RESTRICTIONS_PREFIX + key);
            }
        }
        putStringIfPresent(publisher, editor, "consents", PREF_KEY_PUBLISHER_STRING);
        putStringIfPresent(publisher, editor, "legitimateInterests", PREF_KEY_PUBLISHER_LEGINT);
        if (publisher.has("customPurpose")) {
            JSONObject customPurpose = publisher.getJSONObject("customPurpose");
            putStringIfPresent(customPurpose, editor, "consents", PREF_KEY_PUBLISHER_CUSTOM_PURPOSE_CONSENTS);
            putStringIfPresent(customPurpose, editor, "legitimateInterests", PREF_KEY_PUBLISHER_CUSTOM_PURPOSE_LEGINT);
        }
    }

    /**
     * Re-parses the string from consentPreferences.j(); a malformed string throws JSONException
     * out of saveTcString. Only when GroupsValidator.a accepts the object is its "Groups" array
     * passed to GroupsSyncer.a, with false and an empty JSONObject as the other arguments.
     */
    public void applyStoredGroups() throws JSONException {
        ConsentPreferences consentPreferences = new ConsentPreferences(context);
        String allGroups = consentPreferences.j();
        if (allGroups != null && !OTCommonUtils.d(allGroups)) {
            JSONObject json = new JSONObject(allGroups);
            GroupsValidator jsonValidator = new GroupsValidator(context);
            if (jsonValidator.a(json)) {
                GroupsSyncer groupsSyncer = new GroupsSyncer(context);
                groupsSyncer.a(json.getJSONArray("Groups"),false, new JSONObject());
            }
        }
    }

    public void saveConsentablePurposes(@Nullable String publisherConsents,
                                        @Nullable String publisherLegInt,
                                        @Nullable String specialFeatureOptins) throws JSONException {
        // Each bit string becomes a map keyed "1" to N with 0/1 values: 10 purposes and 2 special
        // features.
        int totalPurposes = 10, totalSpecialFeatures = 2;
        // A null string, or one that OTCommonUtils.d rejects, gets length -1, which makes
        // getDigitAt return 0 for every position.
        int publisherConsentLength = publisherConsents != null && !OTCommonUtils.d(publisherConsents) ? publisherConsents.length() : -1;
        int publisherLegIntLength = publisherLegInt != null && !OTCommonUtils.d(publisherLegInt) ? publisherLegInt.length() : -1;
        int specialFeatureLength = specialFeatureOptins != null && !OTCommonUtils.d(specialFeatureOptins) ? specialFeatureOptins.length() : -1;

        // Other content already held in consentPreferences.k() is kept; only the three keys put
        // below are replaced.
        JSONObject consentableStatus = consentPreferences.k();
        if (consentableStatus == null) {
            consentableStatus = new JSONObject();
        }

        JSONObject purposes = new JSONObject();
        JSONObject legIntPurposes = new JSONObject();
        JSONObject specialFeatures = new JSONObject();

        fillPurposeMap(publisherConsents, purposes, 1, publisherConsentLength, totalPurposes);
        // Legitimate interests start at position 2, so that map holds keys "2" to "10" and never
        // "1".
        fillPurposeMap(publisherLegInt, legIntPurposes, 2, publisherLegIntLength, totalPurposes);
        fillPurposeMap(specialFeatureOptins, specialFeatures, 1, specialFeatureLength, totalSpecialFeatures);

        // Saving consentable status
        consentableStatus.put("purposes", purposes);
        consentableStatus.put("purposeLegitimateInterests", legIntPurposes);
        consentableStatus.put("special_feature_opt_ins", specialFeatures);
        userPreferences.b().edit().putString("OTT_IAB_CONSENTABLE_PURPOSES", consentableStatus.toString()).apply();
    }

    /**
     * Fills positions startIndex to length inclusive, reading each from the string with endIndex
     * as the bound, so positions past the string's end map to 0. Example: consents "11010"
     * (endIndex 5, length 10, start 1) gives 1→1, 2→1, 3→0, 4→1, 5→0 and 6 to 10 → 0.
     */
    public final void fillPurposeMap(@Nullable String publisherPurposes,
                                JSONObject publisherConsentable,
                                int startIndex, int endIndex,
                                int length) throws JSONException {
        while (startIndex <= length) {
            publisherConsentable.put(String.valueOf(startIndex), getDigitAt(publisherPurposes, startIndex, endIndex));
            startIndex++;
        }
    }

    /**
     * Each vendor's "id" is its 1-based position in both bit strings. Returns without writing when
     * consentPreferences.z() is null; otherwise it rewrites only changed vendors and persists the
     * list only if at least one changed.
     */
    public void updateVendorStatus(@Nullable String vendorConsents,
                                   @Nullable String vendorLegint) throws JSONException {
        int vendorConsentsLength = OTCommonUtils.a(vendorConsents, -1);
        int vendorLegIntLength = OTCommonUtils.a(vendorLegint, -1);
        JSONObject vendorList = consentPreferences.z();
        if (vendorList == null) {
            OTLogger.d(TAG, "Empty vendor array, not updating the vendor status. Vendor status will be updated once vendor details fetched.");
            return;
        }
        boolean isUpdated = false;
        Iterator<String> vendorVendorIterator = vendorList.keys();
        while (vendorVendorIterator.hasNext()) {
            String iterKey = vendorVendorIterator.next();
            JSONObject vendor = vendorList.getJSONObject(iterKey);
            int id = vendor.getInt("id");
            boolean vendorConsentUpdated = updateVendorConsent(vendorConsents, vendorConsentsLength, vendor, id, "consent");
            boolean vendorLegIntUpdated = updateVendorConsent(vendorLegint, vendorLegIntLength, vendor, id, "legIntStatus");
            if (vendorConsentUpdated || vendorLegIntUpdated) {
                vendorList.put(iterKey, vendor);
                isUpdated = true;
            }
        }
        saveVendorList(isUpdated, vendorList);
    }

    /**
     * Callers pass the arguments as (string, bound, vendor, id, key), so startIndex receives the
     * vendor id. A vendor with no value under consentKey, or a negative one, is skipped and
     * reports no change. Example: consents "0110" and id 3 give digit 1; a stored 0 becomes 1 and
     * true is returned.
     */
    public final boolean updateVendorConsent(@Nullable String vendorStringConsent,
                                        int endIndex,
                                        @NonNull JSONObject vendor,
                                        int startIndex,
                                        @NonNull String consentKey) throws JSONException {
        int vendorConsentValue = vendor.optInt(consentKey, -1);
        if (vendorConsentValue < 0)
            return false;
        int newConsentValue = getDigitAt(vendorStringConsent, startIndex, endIndex);
        if (newConsentValue != vendorConsentValue) {
            vendor.put(consentKey, newConsentValue);
            return true;
        }
        return false;
    }

    /**
     * When isUpdated is false nothing is written, so OT_IAB_ACTIVE_VENDORLIST keeps its previous
     * content.
     */
    public final void saveVendorList(boolean isUpdated, @NonNull JSONObject vendorList) {
        if (isUpdated)
            userPreferences.b().edit().putString("OT_IAB_ACTIVE_VENDORLIST", vendorList.toString()).apply();
    }

    /**
     * Reads the digit at a 1-based index and returns 0 for a null string, one OTCommonUtils.d
     * rejects, an index of 0 or less, or an index beyond length. Example: ("1011", 3, 4) reads
     * charAt(2) = '1' and returns 1. length must not exceed the string's real length or charAt
     * throws, and a non-digit character makes Integer.parseInt throw NumberFormatException.
     */
    public final int getDigitAt(@Nullable String str, int index, int length) {
        if (str == null || OTCommonUtils.d(str) || index <= 0 || index > length)
            return 0;
        int realIndex = index - 1;
        return Integer.parseInt(String.valueOf(str.charAt(realIndex)));
    }
}
