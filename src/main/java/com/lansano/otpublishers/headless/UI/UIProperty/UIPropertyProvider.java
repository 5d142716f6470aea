/*
 * Builds finished UI settings for each screen by getting two parsed versions of a property and
 * combining them through one shared MergeHelper. mainProperties supplies one value per kind.
 * listProperties supplies a value that may depend on a purpose or vendor position. Each getter
 * passes the main result first and the list result second. Consent preferences skip merging and
 * come straight from vendorProperties. Because every parser is built in the constructor, a
 * JSONException from any of them stops construction.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansano.otpublishers.headless.Internal.Helper.OTUtils;

import org.json.JSONException;

public class UIPropertyProvider {
    public UIConfigParser mainProperties;
    public ListPropertyParser listProperties;
    public ConsentPreferencesParser vendorProperties;
    public ButtonPropertyParser buttonProperties;
    public GlobalPropertyParser globalProperties;
    public MergeHelper mergeHelper;

    /**
     * Builds every parser, including the button and global parsers that getButtonProperty reads.
     */
    public UIPropertyProvider(@NonNull Context context) throws JSONException {
        mainProperties = new UIConfigParser(context);
        listProperties = new ListPropertyParser(context);
        mergeHelper = new MergeHelper();
        vendorProperties = new ConsentPreferencesParser(context);
        buttonProperties = new ButtonPropertyParser(context);
        globalProperties = new GlobalPropertyParser(context);
    }

    /**
     * Passes purposePosition only to the list parser. buttonProperties and globalProperties are
     * not set here, so getButtonProperty needs an instance built with the single-argument
     * constructor.
     */
    public UIPropertyProvider(
            @NonNull Context context,
            int purposePosition
    ) throws JSONException {
        mainProperties = new UIConfigParser(context);
        listProperties = new ListPropertyParser(context, purposePosition);
        mergeHelper = new MergeHelper();
        vendorProperties = new ConsentPreferencesParser(context);
    }

    public @NonNull BannerProperty getMergedProperty(@NonNull BannerConfig bannerConfig)
            throws JSONException {
        BannerProperty mainBannerProperty = mainProperties.getBannerProperty();
        BannerProperty listBannerProperty = listProperties.getBannerProperty();
        // Merges the main and list banners first. A non-null result is then merged a second time
        // with the caller's bannerConfig.
        BannerProperty mergedBannerProperty = mergeHelper.merge(mainBannerProperty, listBannerProperty);
        BannerProperty finalProperty;
        if (mergedBannerProperty != null) {
            mergedBannerProperty = mergeHelper.merge(mergedBannerProperty, bannerConfig);
            finalProperty = mergedBannerProperty;
        } else {
            // Nothing stored to merge: build from the config alone and keep it hidden
            BannerProperty finalBannerProperty = mergeHelper.merge(bannerConfig);
            finalBannerProperty.setVisible(false);
            finalProperty = finalBannerProperty;
        }
        return finalProperty;
    }

    public @Nullable PurposeDetailsProperty getVendorProperty() throws JSONException {
        PurposeDetailsProperty mainPurposeDetailsProperty =
                mainProperties.getPurposeDetailsProperty();
        PurposeDetailsProperty listPurposeDetailsProperty =
                listProperties.getPurposeDetailsProperty();
        return mergeHelper.merge(mainPurposeDetailsProperty, listPurposeDetailsProperty);
    }

    /**
     * Reads only the main parser. The globalProperties field is not used here.
     */
    public @Nullable GlobalUIProperty getGlobalUIProperty() throws JSONException {
        return mainProperties.getGlobalProperty();
    }

    public @NonNull BannerUIProperty getBannerUIProperty() throws JSONException {
        BannerUIProperty bannerUIProperty = mainProperties.getVendorDetailsProperty();
        BannerUIProperty listBannerUIProperty = listProperties.getBannerUIProperty();
        return mergeHelper.merge(bannerUIProperty, listBannerUIProperty);
    }

    /**
     * Only the list parser receives purposePosition. mainProperties returns the same SDK list
     * setting for every position, and that setting is then merged with the position-specific one.
     */
    public @NonNull FilterUIProperty getListProperty(int purposePosition) throws JSONException {
        FilterUIProperty filterUIProperty = mainProperties.getSdkListProperty();
        FilterUIProperty purposeFilterUIProperty =
                listProperties.getFilterUIProperty(purposePosition);
        return mergeHelper.merge(filterUIProperty, purposeFilterUIProperty);
    }

    /**
     * Works like getListProperty but indexes the list parser by vendorPosition. The result is
     * marked nullable, so callers must handle a null merge.
     */
    public @Nullable VendorListProperty getVendorPropertyAt(int vendorPosition) throws JSONException {
        VendorListProperty mainVendorListProperty = mainProperties.getVendorListProperty();
        VendorListProperty listVendorListProperty =
                listProperties.getVendorListProperty(vendorPosition);
        return mergeHelper.merge(mainVendorListProperty, listVendorListProperty);
    }

    public @NonNull PreferenceCenterProperty getPurposeProperty(int purposePosition) throws JSONException {
        PreferenceCenterProperty mainPurposeProperty = mainProperties.getPreferenceCenterProperty();
        PreferenceCenterProperty listPurposeProperty =
                listProperties.getPreferenceCenterProperty(purposePosition);
        return mergeHelper.merge(mainPurposeProperty, listPurposeProperty);
    }

    /**
     * Forwards the given utilities to the consent preferences parser and returns its result
     * without merging.
     */
    public @NonNull ConsentPreferencesUIProperty getConsentPreferencesUIProperty(
            OTUtils oTUtils) throws JSONException {
        return vendorProperties.getConsentPreferencesUIProperty(oTUtils);
    }

    /**
     * Merges the global parser's result first and the button parser's result second.
     */
    public @NonNull DescriptionUIProperty getButtonProperty() throws JSONException {
        DescriptionUIProperty globalDescriptionUIProperty = globalProperties.getDescriptionUIProperty();
        DescriptionUIProperty buttonDescriptionUIProperty = buttonProperties.getDescriptionUIProperty();
        return mergeHelper.merge(globalDescriptionUIProperty, buttonDescriptionUIProperty);
    }
}
