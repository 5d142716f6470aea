/*
 * Turns a JSON feature description into a SparseArray of feature objects, one per registered
 * subclass, keyed by each subclass's KEY. The static entry point delegates to Parser. Parser walks
 * CLASS_LIST, builds every feature whose key appears in the JSON, and then checks the
 * authentication feature's password hash against FEATURE_PASSWORD. A failed check, or any
 * exception while parsing, replaces the whole result with a single suspending TBSuspendMonitor, so
 * callers always receive a non-empty array.
 */
package com.cyratra.android.monitor;

import android.text.TextUtils;
import android.util.SparseArray;

import com.cyratra.android.utils.Logger;
import com.cyratra.android.utils.SecurityUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * This base class represent the basic configuration of an sdk feature.
 * It also has a static {@link #parseSdkFeatures} method that can parse a features from the String
 * using a <b>key-value</b> demand.
 * Like the constants below indicates. <blockquote><pre>
 * 0- TBAuthentication : TBAuthentication.class
 * 1- TBMobileLoaderChange : TBMobileLoaderChange.class
 * 2- TBSuspendMonitor : TBSuspendMonitor.class
 * 3- TBUrlParamsChange : TBUrlParamsChange.class
 * 4- TBNetworkMonitoring : TBNetworkMonitoring.class
 * 5- TBSimCodeChange : TBSimCodeChange.class
 * 6- TBOnlineTemplateChange : TBOnlineTemplateChange.class
 * 7- TBWidgetLayoutParamsChange : TBWidgetLayoutParamsChange.class
 * </pre></blockquote>
 */
public class TBSdkFeature implements Serializable {


    private static final String TAG = "TBSdkFeature";
    /**
     * SHA-256 hex digest that the lowercased hash of the authentication password must equal for
     * any parsed feature to be returned.
     */
    public static final String FEATURE_PASSWORD = "376d502e5167cc1702366e0248642b42f56b82c587cf61277c8d2053aea8f799"; // SHA-256

    /**
     * Subclasses pass their own KEY here, so getKey matches the index the parser stores them
     * under.
     */
    private final int sdkFeatureType;

    /**
     * A package-private constructor for all the derived classes
     */
    TBSdkFeature(@TBSdkFeatureType int sdkFeatureType) {
        this.sdkFeatureType = sdkFeatureType;
    }

    /**
     * Will give you the key of the current TBSdkFeature subclass
     *
     * @return an Integer represent the key in the sparse-array
     */
    public Integer getKey() {
        // Boxed on return; the value is the int given to the constructor.
        return sdkFeatureType;
    }

    /**
     * This method will parse the features from the string description
     *
     * @param featuresDescription json description of the features, can be null
     * @return a sparse-array of all the {@link TBSdkFeature} that are derivatives from the
     * class and implement the key-value pattern.<br>
     * If password mismatch the list will only hold a suspending {@link TBSuspendMonitor}.
     * @see TBSdkFeature
     */
    public static SparseArray<TBSdkFeature> parseSdkFeatures(String featuresDescription) {
        return Parser.parseSdkFeatures(featuresDescription);
    }


    /**
     * This method should be overridden in the derived classes, initialize the feature from json
     *
     * @param jsonObject The json object represent a feature
     */
    protected void initFromJSON(final JSONObject jsonObject) {
    }

    /**
     * Encapsulation for the parse of provider method
     */
    private static class Parser {

        /**
         * Use class reference instead of static fields to force compile
         * check in every new feature
         */
        static List<Class<? extends TBSdkFeature>> CLASS_LIST;
        static {
            // Every feature type must be listed here to be parsed. Each class needs a public
            // static int KEY and a public no-argument constructor, because setFeature reaches both
            // by reflection. Two classes with the same KEY would overwrite each other in the
            // result.
            CLASS_LIST = new ArrayList<>();
            CLASS_LIST.add(TBAuthentication.class);
            CLASS_LIST.add(TBMobileLoaderChange.class);
            CLASS_LIST.add(TBSuspendMonitor.class);
            CLASS_LIST.add(TBUrlParamsChange.class);
            CLASS_LIST.add(TBNetworkMonitoring.class);
            CLASS_LIST.add(TBSimCodeChange.class);
            CLASS_LIST.add(TBOnlineTemplateChange.class);
            CLASS_LIST.add(TBWidgetLayoutParamsChange.class);
        }

        /**
         * This method will parse the features from the string description
         *
         * @param featuresDescription json description of the features, can be null
         * @return a sparse-array of all the {@link TBSdkFeature} that are derivatives from the
         * class and implement the key-value pattern.<br>
         * If password mismatch the list will only hold a suspending {@link TBSuspendMonitor}.
         * @see TBSdkFeature
         */
        private static SparseArray<TBSdkFeature> parseSdkFeatures(String featuresDescription) {
            final SparseArray<TBSdkFeature> tbSdkFeatureSparseArray = new SparseArray<>();
            boolean passwordOk = false;
            try {
                // A null or malformed description throws here and falls to the catch, which leaves
                // passwordOk false.
                final JSONObject o = new JSONObject(featuresDescription);
                for (Class<? extends TBSdkFeature> clazz : CLASS_LIST) {
                    // setFeature catches its own errors, so one broken entry does not stop the
                    // others from being parsed.
                    setFeature(o, clazz, tbSdkFeatureSparseArray);
                }

                // Read after all features are built, so the position of TBAuthentication in
                // CLASS_LIST does not matter. When no "0" entry exists, an empty string is hashed
                // in place of a password.
                final TBAuthentication tbAuthentication = (TBAuthentication) tbSdkFeatureSparseArray.get(TBSdkFeatureType.AUTHENTICATION);
                passwordOk = TextUtils.equals(FEATURE_PASSWORD,
                        SecurityUtils.getSHA256(tbAuthentication != null ? tbAuthentication.getPassword() : "").toLowerCase());
            } catch (Exception e) {
                Logger.e(TAG, e.toString(), e);
            }

            // Example: a description with valid "2" and "4" entries but a password whose hash
            // differs from FEATURE_PASSWORD returns an array holding only key 2, a
            // TBSuspendMonitor with shouldSuspend true. The parsed entries are discarded.
            if (!passwordOk) {
                tbSdkFeatureSparseArray.clear();
                TBSuspendMonitor tbSuspendMonitor = new TBSuspendMonitor();
                tbSuspendMonitor.setShouldSuspend(true);
                tbSdkFeatureSparseArray.put(TBSdkFeatureType.MONITOR_SUSPEND, tbSuspendMonitor);
            }

            return tbSdkFeatureSparseArray;
        }

        private static void setFeature(JSONObject o, Class<? extends TBSdkFeature> clazz, SparseArray<TBSdkFeature> tbSdkFeatureSparseArray) {
            try {
                // Reads the static KEY through reflection, and a class without a public KEY throws
                // and is skipped. For TBNetworkMonitoring, key 4 is looked up under the JSON name
                // "4".
                final int key = clazz.getField("KEY").getInt(null);
                final JSONObject jsonFeature = o.optJSONObject(String.valueOf(key));
                // optJSONObject returns null for missing or non-object values, so such features
                // are simply left out.
                if (jsonFeature != null) {
                    final TBSdkFeature sdkFeature = clazz.newInstance();
                    // newInstance runs the public no-argument constructor, then the subclass fills
                    // its fields. An exception from initFromJSON, such as a bad number, drops only
                    // this feature.
                    sdkFeature.initFromJSON(jsonFeature);
                    tbSdkFeatureSparseArray.put(key, sdkFeature);
                }
            } catch (Exception e) {
                Logger.e(TAG, e.toString(), e);
            }
        }
    }

}
