/*
 * Reads a JSON theme configuration stored in the app's shared preferences and turns its sections
 * into typed UI property objects for the banner, preference center, purpose details, vendor
 * details, vendor list, SDK list, page header and global settings. The constructor loads the
 * stored text once into the uiConfig field. Each public getter then reads the nested "UIConfig"
 * object, picks one theme section and, when it exists, walks it key by key. Shared helpers such as
 * parseFont, parseAlignedText, parseButton, parseDescription and parseSearchBar build the small
 * reusable pieces, and only keys that are present are copied, so absent keys leave each property's
 * defaults untouched. A missing section yields null, while a value of the wrong JSON type makes
 * the call throw JSONException.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansano.otpublishers.headless.Internal.OTCommonUtils;
import com.lansano.otpublishers.headless.Internal.Preferences.PreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UIConfigParser {
    /**
     * Holds the whole parsed preferences document, not just the theme section; every getter
     * reaches the theme data through getUiConfig. The field is public and mutable, so replacing it
     * after construction changes what all later getter calls return.
     */
    public JSONObject uiConfig;

    /**
     * The stored string is read only here, so preference changes made after construction are not
     * seen by this instance. The constructor throws JSONException when the stored text is
     * non-empty but is not a valid JSON object.
     */
    public UIConfigParser(@NonNull Context activityContext) throws JSONException {
        // Starting from an empty object keeps the field non-null when nothing is stored, so
        // getUiConfig then returns null instead of failing and every section getter returns null
        // too.
        uiConfig = new JSONObject();
        PreferencesManager preferencesAndroidManager = new PreferencesManager(activityContext);
        SharedPreferences preferences = preferencesAndroidManager.getSharedPreferences();
        // The empty default makes a missing preference key behave exactly like an empty stored
        // value; both skip parsing below.
        String uxParams = preferences.getString("OTT_UX_PARAMS_JSON", "");

        if (!OTCommonUtils.isNullOrEmpty(uxParams)) {
            uiConfig = new JSONObject(uxParams);
        }
    }

    @Nullable
    public JSONObject getBannerTheme() throws JSONException {
        // This local shadows the field and holds only the nested "UIConfig" object, which is null
        // when that key is absent, hence the null check before the lookup.
        JSONObject uiConfig = getUiConfig();

        // Example: with stored text {"UIConfig":{"bannerTheme":{"backgroundColor":"#FFF"}}} this
        // returns the inner bannerTheme object; with {"UIConfig":{}} or no "UIConfig" key it
        // returns null. If "bannerTheme" is present but holds a string, getJSONObject throws
        // JSONException. The other section getters below follow this same pattern with their own
        // key.
        return null != uiConfig && uiConfig.has("bannerTheme") ? uiConfig.getJSONObject("bannerTheme") : null;
    }

    @Nullable
    public JSONObject getGlobalTheme() throws JSONException {
        JSONObject uiConfig = getUiConfig();

        return null != uiConfig && uiConfig.has("globalTheme") ? uiConfig.getJSONObject("globalTheme") : null;
    }

    @Nullable
    public JSONObject getPageHeaderTheme() throws JSONException {
        JSONObject uiConfig = getUiConfig();

        // The key looked up here is "pageHeader", without the "Theme" suffix the other section
        // keys carry.
        return null != uiConfig && uiConfig.has("pageHeader") ? uiConfig.getJSONObject("pageHeader") : null;
    }

    @Nullable
    public JSONObject getPermissionConsentTheme() throws JSONException {
        JSONObject uiConfig = getUiConfig();

        return null != uiConfig && uiConfig.has("permissionConsentTheme") ? uiConfig.getJSONObject("permissionConsentTheme") : null;
    }

    @Nullable
    public JSONObject getPreferenceCenterTheme() throws JSONException {
        JSONObject uiConfig = getUiConfig();

        return null != uiConfig && uiConfig.has("preferenceCenterTheme") ? uiConfig.getJSONObject("preferenceCenterTheme") : null;
    }

    @Nullable
    public JSONObject getPurposeDetailsTheme() throws JSONException {
        JSONObject uiConfig = getUiConfig();

        return null != uiConfig && uiConfig.has("purposeDetailsTheme") ? uiConfig.getJSONObject("purposeDetailsTheme") : null;
    }

    @Nullable
    public JSONObject getSdkListTheme() throws JSONException {
        JSONObject uiConfig = getUiConfig();

        return null != uiConfig && uiConfig.has("sdkListTheme") ? uiConfig.getJSONObject("sdkListTheme") : null;
    }

    @Nullable
    public JSONObject getUiConfig() throws JSONException {
        // Not cached: every section getter calls this, so the nested object is looked up again on
        // each call. Returns null when "UIConfig" is absent and throws JSONException when it is
        // present but is not a JSON object.
        return this.uiConfig.has("UIConfig") ? this.uiConfig.getJSONObject("UIConfig") : null;
    }

    @Nullable
    public JSONObject getVendorDetailsTheme() throws JSONException {
        JSONObject uiConfig = getUiConfig();

        return null != uiConfig && uiConfig.has("vendorDetailsTheme") ? uiConfig.getJSONObject("vendorDetailsTheme") : null;
    }

    @Nullable
    public JSONObject getVendorListTheme() throws JSONException {
        JSONObject uiConfig = getUiConfig();

        return null != uiConfig && uiConfig.has("vendorListTheme") ? uiConfig.getJSONObject("vendorListTheme") : null;
    }

    @Nullable
    public BannerProperty getBannerProperty() throws JSONException {
        // Builds the banner property from bannerTheme in fixed steps: background color, then
        // summary texts, then buttons, then links. Each step runs only when its key exists.
        JSONObject bannerTheme = getBannerTheme();

        BannerProperty bannerProperty = null;
        if (null != bannerTheme) {
            bannerProperty = new BannerProperty();

            // backgroundColor
            if (bannerTheme.has("backgroundColor")) {
                bannerProperty.setBackgroundColor(bannerTheme.getString("backgroundColor"));
            }

            // summary
            if (bannerTheme.has("summary")) {
                JSONObject summary = bannerTheme.getJSONObject("summary");

                // title
                if (summary.has("title")) {
                    JSONObject title = summary.getJSONObject("title");
                    // Title and titleText are parsed from the same JSON object, but each
                    // parseAlignedText call builds a fresh TextProperty, so the two setters
                    // receive separate instances and changing one later does not affect the other.
                    bannerProperty.setTitleProperty(parseAlignedText(title));
                    // titleText
                    bannerProperty.setTitleTextProperty(parseAlignedText(title));
                }
                // description
                if (summary.has("description")) {
                    JSONObject description = summary.getJSONObject("description");
                    // The description object feeds three properties (description, descriptionText,
                    // descriptionLink), each with its own freshly parsed TextProperty carrying
                    // identical font, alignment and color.
                    bannerProperty.setDescriptionProperty(parseAlignedText(description));
                    // descriptionText
                    bannerProperty.setDescriptionTextProperty(parseAlignedText(description));
                    // descriptionLink
                    bannerProperty.setDescriptionLinkProperty(parseAlignedText(description));
                }
            }

            // buttons
            if (bannerTheme.has("buttons")) {
                JSONObject buttons = bannerTheme.getJSONObject("buttons");
                // closeButtonColor
                if (buttons.has("closeButtonColor")) {
                    // closeButtonColor must be applied before closeButton: applyCloseButton reads
                    // the CloseButtonProperty stored here and nests the parsed button inside it.
                    bannerProperty.setCloseButtonProperty(createButtonColor(buttons.getString("closeButtonColor")));
                }

                // closeButton
                if (buttons.has("closeButton")) {
                    // Only called when "closeButton" exists, because applyCloseButton reads that
                    // key with getJSONObject, which throws when the key is missing.
                    applyCloseButton(bannerProperty, buttons);
                }

                // acceptAll
                if (buttons.has("acceptAll")) {
                    bannerProperty.setAcceptAllButton(parseButton(buttons.getJSONObject("acceptAll")));
                }
                // rejectAll
                if (buttons.has("rejectAll")) {
                    bannerProperty.setRejectAllButton(parseButton(buttons.getJSONObject("rejectAll")));
                }
                // showPreferences
                if (buttons.has("showPreferences")) {
                    bannerProperty.setShowPreferencesButton(parseButton(buttons.getJSONObject("showPreferences")));
                }
            }

            // links
            if (bannerTheme.has("links")) {
                JSONObject links = bannerTheme.getJSONObject("links");
                // policyLink
                if (links.has("policyLink")) {
                    // Links reuse the aligned-text parser through parseDescription, so a link
                    // entry accepts the same font, alignment and color keys as any text entry.
                    bannerProperty.setPolicyLink(parseDescription(links.getJSONObject("policyLink")));
                }
                // vendorList
                if (links.has("vendorList")) {
                    bannerProperty.setVendorListLink(parseDescription(links.getJSONObject("vendorList")));
                }
            }
        }

        // Null when the banner section is absent; callers must check for null before use.
        return bannerProperty;
    }

    @Nullable
    public GlobalUIProperty getGlobalProperty() throws JSONException {
        JSONObject globalTheme = getGlobalTheme();
        GlobalUIProperty property = null;

        if (null != globalTheme) {
            property = new GlobalUIProperty();

            // The JSON key spells "shouldShowlinkUnderline" with a lowercase l and must be matched
            // exactly. getBoolean also accepts the strings "true" and "false"; any other string
            // makes it throw JSONException.
            if (globalTheme.has("shouldShowlinkUnderline")) {
                property.setShouldShowLinkUnderline(globalTheme.getBoolean("shouldShowlinkUnderline"));
            }
            if (globalTheme.has("linkColor")) {
                property.setLinkColor(globalTheme.getString("linkColor"));
            }
        }
        return property;
    }

    @Nullable
    public PurposeDetailsProperty getPurposeDetailsProperty() throws JSONException {
        // Purpose details colors are read as top-level strings of the section, while texts and
        // links come from nested objects parsed through parseAlignedText and parseDescription.
        JSONObject purposeTheme = getPurposeDetailsTheme();

        PurposeDetailsProperty purposeDetailsProperty = null;
        if (null != purposeTheme) {
            purposeDetailsProperty = new PurposeDetailsProperty();

            // background color
            if (purposeTheme.has("backgroundColor")) {
                purposeDetailsProperty.setBackgroundColor(purposeTheme.getString("backgroundColor"));
            }

            // line break color
            if (purposeTheme.has("lineBreakColor")) {
                purposeDetailsProperty.setLineBreakColor(purposeTheme.getString("lineBreakColor"));
            }

            // toggle on color
            if (purposeTheme.has("toggleThumbColorOn")) {
                purposeDetailsProperty.setToggleThumbColorOn(purposeTheme.getString("toggleThumbColorOn"));
            }

            // toggle off color
            if (purposeTheme.has("toggleThumbColorOff")) {
                purposeDetailsProperty.setToggleThumbColorOff(purposeTheme.getString("toggleThumbColorOff"));
            }

            // toggle track color
            if (purposeTheme.has("toggleTrackColor")) {
                purposeDetailsProperty.setToggleTrackColor(purposeTheme.getString("toggleTrackColor"));
            }

            // back button color
            if (purposeTheme.has("backButtonColor")) {
                purposeDetailsProperty.setBackButtonColor(purposeTheme.getString("backButtonColor"));
            }

            // groupSummary
            if (purposeTheme.has("groupSummary")) {
                JSONObject groupSummary = purposeTheme.getJSONObject("groupSummary");
                // group title
                if (groupSummary.has("title")) {
                    JSONObject title = groupSummary.getJSONObject("title");
                    purposeDetailsProperty.setGroupTitleProperty(parseAlignedText(title));
                    purposeDetailsProperty.setGroupDescriptionProperty(parseAlignedText(title));
                }

                // group description
                if (groupSummary.has("description")) {
                    JSONObject description = groupSummary.getJSONObject("description");
                    // The description under groupSummary goes to the group description text
                    // property only.
                    purposeDetailsProperty.setGroupDescriptionTextProperty(parseAlignedText(description));
                }
            }

            // consent title
            if (purposeTheme.has("consentTitle")) {
                // consentTitle, legitInterestTitle and purposesAlwaysActiveStatus are each a
                // single text object placed directly under the section, not inside groupSummary.
                purposeDetailsProperty.setConsentTitle(parseAlignedText(purposeTheme.getJSONObject("consentTitle")));
            }

            // legitInterestTitle
            if (purposeTheme.has("legitInterestTitle")) {
                purposeDetailsProperty.setLegitInterestTitle(parseAlignedText(purposeTheme.getJSONObject("legitInterestTitle")));
            }

            // alwaysActiveStatus
            if (purposeTheme.has("purposesAlwaysActiveStatus")) {
                purposeDetailsProperty.setPurposesAlwaysActiveStatus(parseAlignedText(purposeTheme.getJSONObject("purposesAlwaysActiveStatus")));
            }

            // links
            if (purposeTheme.has("links")) {
                // Each link entry is a text-style object; a link key holding a non-object value
                // makes getJSONObject throw and aborts the whole parse.
                JSONObject links = purposeTheme.getJSONObject("links");

                // vendor list
                if (links.has("vendorList")) {
                    JSONObject vendorList = links.getJSONObject("vendorList");
                    purposeDetailsProperty.setVendorListLink(parseDescription(vendorList));
                }

                // sdk list
                if (links.has("sdkList")) {
                    JSONObject sdkList = links.getJSONObject("sdkList");
                    purposeDetailsProperty.setSdkListLink(parseDescription(sdkList));
                }

                // full legal text
                if (links.has("fullLegalText")) {
                    JSONObject fullLegalText = links.getJSONObject("fullLegalText");
                    purposeDetailsProperty.setFullLegalTextLink(parseDescription(fullLegalText));
                }
            }
        }
        return purposeDetailsProperty;
    }

    @Nullable
    public PreferenceCenterProperty getPreferenceCenterProperty() throws JSONException {
        // The order below matters: parseToggleTheme creates the PreferenceCenterProperty that the
        // apply methods then mutate in place, so it must run first and its result must be
        // non-null.
        JSONObject preferenceCenterTheme = getPreferenceCenterTheme();
        PreferenceCenterProperty property = null;

        if (null != preferenceCenterTheme) {
            property = parseToggleTheme(preferenceCenterTheme);
            applySummary(property, preferenceCenterTheme);
            // applyButtons depends on its closeButtonColor step running before its closeButton
            // step, in the same way getBannerProperty does.
            applyButtons(property, preferenceCenterTheme);
            applyLinks(property, preferenceCenterTheme);

        }

        return property;
    }

    @Nullable
    public UIPropertyHolder getPageHeaderProperty() throws JSONException {
        // The page header produces a holder with a single text property; the same method is also
        // used through applyPageHeader when the vendor list is built.
        JSONObject pageHeaderTheme = getPageHeaderTheme();
        UIPropertyHolder holder = null;
        if (null != pageHeaderTheme) {
            // header text
            holder = new UIPropertyHolder();
            // parseHeaderText reads font keys and textColor from the section object itself; no
            // textAlignment key is read for the header.
            holder.setTextProperty(parseHeaderText(pageHeaderTheme));
        }
        return holder;
    }

    @Nullable
    public FilterUIProperty getSdkListProperty() throws JSONException {
        // Built in three stages: parseFilterNav creates the object with colors and the search bar,
        // the summary step adds title and description, and applyFilterList adds the filter screen
        // settings.
        FilterUIProperty sdkProperty;
        JSONObject sdkTheme = getSdkListTheme();
        if (null != sdkTheme) {
            // filter nav
            sdkProperty = parseFilterNav(sdkTheme);

            // summary
            if (sdkTheme.has("summary")) {
                JSONObject summary = sdkTheme.getJSONObject("summary");
                if (summary.has("title")) {
                    sdkProperty.setTitleProperty(parseAlignedText(summary.getJSONObject("title")));
                }
                if (summary.has("description")) {
                    sdkProperty.setDescriptionProperty(parseAlignedText(summary.getJSONObject("description")));
                }
            }

            // filter list
            applyFilterList(sdkProperty, sdkTheme);
        } else {
            sdkProperty = null;
        }

        return sdkProperty;
    }

    @Nullable
    public BannerUIProperty getVendorDetailsProperty() throws JSONException {
        // Vendor details are mapped into a BannerUIProperty, with colors taken from top-level
        // strings and texts from nested objects.
        JSONObject vendorDetailsTheme = getVendorDetailsTheme();
        if (null != vendorDetailsTheme) {
            BannerUIProperty property = new BannerUIProperty();
            // background color
            if (vendorDetailsTheme.has("backgroundColor")) {
                property.setBackgroundColor(vendorDetailsTheme.getString("backgroundColor"));
            }

            // toggle on color
            if (vendorDetailsTheme.has("toggleThumbColorOn")) {
                property.setToggleThumbColorOn(vendorDetailsTheme.getString("toggleThumbColorOn"));
            }

            // toggle off color
            if (vendorDetailsTheme.has("toggleThumbColorOff")) {
                property.setToggleThumbColorOff(vendorDetailsTheme.getString("toggleThumbColorOff"));
            }

            // toggle track color
            if (vendorDetailsTheme.has("toggleTrackColor")) {
                property.setToggleTrackColor(vendorDetailsTheme.getString("toggleTrackColor"));
            }

            // back button color
            if (vendorDetailsTheme.has("backButtonColor")) {
                property.setBackButtonColor(vendorDetailsTheme.getString("backButtonColor"));
            }

            // title
            if (vendorDetailsTheme.has("title")) {
                property.setTitleProperty(parseAlignedText(vendorDetailsTheme.getJSONObject("title")));
            }

            // vendor details summary
            if (vendorDetailsTheme.has("detailsSummary")) {
                JSONObject summary = vendorDetailsTheme.getJSONObject("detailsSummary");
                // vendor description
                if (summary.has("title")) {
                    // Inside detailsSummary, the "title" object sets the description property and
                    // the "description" object sets the link property.
                    property.setDescriptionProperty(parseAlignedText(summary.getJSONObject("title")));
                }
                // vendor link
                if (summary.has("description")) {
                    property.setLinkProperty(parseAlignedText(summary.getJSONObject("description")));
                }
            }
            // consent subgroup title
            if (vendorDetailsTheme.has("consentTitle")) {
                property.setConsentTitle(parseAlignedText(vendorDetailsTheme.getJSONObject("consentTitle")));
            }
            // legit interest subgroup title
            if (vendorDetailsTheme.has("legitInterestTitle")) {
                property.setLegitInterestTitle(parseAlignedText(vendorDetailsTheme.getJSONObject("legitInterestTitle")));
            }

            if (vendorDetailsTheme.has("links")) {
                // Only "privacyNotice" is read from links; other link keys in this section are
                // ignored.
                JSONObject links = vendorDetailsTheme.getJSONObject("links");
                // privacy notice
                if (links.has("privacyNotice")) {
                    JSONObject privacyNotice = links.getJSONObject("privacyNotice");
                    property.setPrivacyNoticeLink(parseDescription(privacyNotice));
                }
            }
            return property;
        } else {
            return null;
        }
    }

    @Nullable
    public VendorListProperty getVendorListProperty() throws JSONException {
        // Vendor list colors are top-level strings of the section, while the back button color and
        // the buttons are read from the nested "buttons" object.
        JSONObject vendorListTheme = getVendorListTheme();
        VendorListProperty vendorListProperty = null;
        if (null != vendorListTheme) {
            vendorListProperty = new VendorListProperty();
            // background color
            if (vendorListTheme.has("backgroundColor")) {
                vendorListProperty.setBackgroundColor(vendorListTheme.getString("backgroundColor"));
            }

            // line break color
            if (vendorListTheme.has("lineBreakColor")) {
                vendorListProperty.setLineBreakColor(vendorListTheme.getString("lineBreakColor"));
            }

            // filter on color
            if (vendorListTheme.has("filterOnColor")) {
                vendorListProperty.setFilterOnColor(vendorListTheme.getString("filterOnColor"));
            }

            // filter off color
            if (vendorListTheme.has("filterOffColor")) {
                vendorListProperty.setFilterOffColor(vendorListTheme.getString("filterOffColor"));
            }

            // filter selection color
            if (vendorListTheme.has("filterSelectionColor")) {
                vendorListProperty.setFilterSelectionColor(vendorListTheme.getString("filterSelectionColor"));
            }

            // toggle on color
            if (vendorListTheme.has("toggleThumbColorOn")) {
                vendorListProperty.setToggleThumbColorOn(vendorListTheme.getString("toggleThumbColorOn"));
            }

            // toggle off color
            if (vendorListTheme.has("toggleThumbColorOff")) {
                vendorListProperty.setToggleThumbColorOff(vendorListTheme.getString("toggleThumbColorOff"));
            }

            // toggle track color
            if (vendorListTheme.has("toggleTrackColor")) {
                vendorListProperty.setToggleTrackColor(vendorListTheme.getString("toggleTrackColor"));
            }

            // right chevron color
            if (vendorListTheme.has("rightChevronColor")) {
                vendorListProperty.setRightChevronColor(vendorListTheme.getString("rightChevronColor"));
            }

            // search bar property
            if (vendorListTheme.has("searchBar")) {
                vendorListProperty.setSearchBarProperty(parseSearchBar(vendorListTheme.getJSONObject("searchBar")));
            }

            // filter nav text
            if (vendorListTheme.has("filterNavText")) {
                vendorListProperty.setFilterNavText(parseAlignedText(vendorListTheme.getJSONObject("filterNavText")));
            }

            // title
            if (vendorListTheme.has("title")) {
                vendorListProperty.setTitleProperty(parseAlignedText(vendorListTheme.getJSONObject("title")));
            }

            // allow all toggle text
            if (vendorListTheme.has("allowAllToggleText")) {
                vendorListProperty.setAllowAllToggleText(parseAlignedText(vendorListTheme.getJSONObject("allowAllToggleText")));
            }

            // filter item title
            if (vendorListTheme.has("filterItemTitle")) {
                vendorListProperty.setFilterItemTitle(parseAlignedText(vendorListTheme.getJSONObject("filterItemTitle")));
            }

            // buttons
            if (vendorListTheme.has("buttons")) {
                JSONObject buttons = vendorListTheme.getJSONObject("buttons");
                // Here backButtonColor is nested under "buttons", whereas purpose and vendor
                // details read it at the section's top level.
                if (buttons.has("backButtonColor")) {
                    vendorListProperty.setBackButtonColor(buttons.getString("backButtonColor"));
                }

                // confirm my choices
                if (buttons.has("confirmMyChoices")) {
                    // The key here is "confirmMyChoices" (plural), while the preference center
                    // reads "confirmMyChoice".
                    vendorListProperty.setConfirmMyChoicesButton(parseButton(buttons.getJSONObject("confirmMyChoices")));
                }

                // apply filter
                if (buttons.has("applyFilter")) {
                    vendorListProperty.setApplyFilterButton(parseButton(buttons.getJSONObject("applyFilter")));
                }
            }
        }

        // Runs even when the vendor list section is absent, so the page header section is parsed
        // on every call. When vendorListProperty is non-null the parsed header is attached to it;
        // the return value still stays null when there is no vendor list section.
        applyPageHeader(vendorListProperty);

        return vendorListProperty;
    }

    @NonNull
    public final FilterUIProperty parseFilterNav(@NonNull JSONObject sdkTheme) throws JSONException {
        FilterUIProperty sdkProperty = new FilterUIProperty();
        // background color
        if (sdkTheme.has("backgroundColor")) {
            sdkProperty.setBackgroundColor(sdkTheme.getString("backgroundColor"));
        }

        // line break color
        if (sdkTheme.has("lineBreakColor")) {
            sdkProperty.setLineBreakColor(sdkTheme.getString("lineBreakColor"));
        }

        // filter on color
        if (sdkTheme.has("filterOnColor")) {
            sdkProperty.setFilterOnColor(sdkTheme.getString("filterOnColor"));
        }

        // filter off color
        if (sdkTheme.has("filterOffColor")) {
            sdkProperty.setFilterOffColor(sdkTheme.getString("filterOffColor"));
        }

        // search bar property
        if (sdkTheme.has("searchBar")) {
            sdkProperty.setSearchBarProperty(parseSearchBar(sdkTheme.getJSONObject("searchBar")));
        }
        return sdkProperty;
    }

    /**
     * Expects "closeButton" to exist in buttons, since getJSONObject throws otherwise.
     */
    public final void applyCloseButton(@NonNull BannerProperty bannerProperty, @NonNull JSONObject buttons) throws JSONException {
        JSONObject closeButton = buttons.getJSONObject("closeButton");
        // This is the CloseButtonProperty stored earlier from closeButtonColor; the parsed button
        // gets nested inside it rather than replacing it.
        CloseButtonProperty close = bannerProperty.getCloseButtonProperty();
        ButtonProperty button = parseButton(closeButton);
        // Example: {"closeButton":{"backgroundColor":"#FFFFFF"}} marks the button visible with the
        // string "true" and attaches it. {"closeButton":{"textColor":"#000000"}} has no background
        // color, so nothing is stored and the parsed text color is discarded.
        if (!OTCommonUtils.isNullOrEmpty(button.getBackgroundColor())) {
            button.setVisible("true");
            close.setButtonProperty(button);
            bannerProperty.setCloseButtonProperty(close);
        }
    }

    /**
     * Mutates the given property in place and returns nothing; it does nothing when "links" is
     * absent.
     */
    public final void applyLinks(PreferenceCenterProperty property, JSONObject preferenceCenterTheme) throws JSONException {
        // links
        if (preferenceCenterTheme.has("links")) {
            JSONObject links = preferenceCenterTheme.getJSONObject("links");
            // policyLink
            if (links.has("policyLink")) {
                property.setPolicyLink(parseDescription(links.getJSONObject("policyLink")));
            }
            // vendorList
            if (links.has("vendorList")) {
                property.setVendorListLink(parseDescription(links.getJSONObject("vendorList")));
            }
        }
    }

    /**
     * Summary title sets both the title and titleText properties, each with its own parsed
     * instance. purposesTitle and purposesAlwaysActiveStatus are read from the section's top
     * level, outside "summary".
     */
    public final void applySummary(PreferenceCenterProperty property, JSONObject preferenceCenterTheme) throws JSONException {
        // summary
        if (preferenceCenterTheme.has("summary")) {
            JSONObject summary = preferenceCenterTheme.getJSONObject("summary");
            if (summary.has("title")) {
                JSONObject title = summary.getJSONObject("title");
                property.setTitleProperty(parseAlignedText(title));
                // titleText
                property.setTitleTextProperty(parseAlignedText(title));
            }
            if (summary.has("description")) {
                JSONObject description = summary.getJSONObject("description");
                property.setDescriptionProperty(parseAlignedText(description));
            }
        }
        // purposesTitle
        if (preferenceCenterTheme.has("purposesTitle")) {
            property.setPurposesTitle(parseAlignedText(preferenceCenterTheme.getJSONObject("purposesTitle")));
        }
        // purpose Always active status title
        if (preferenceCenterTheme.has("purposesAlwaysActiveStatus")) {
            property.setPurposesAlwaysActiveStatus(parseAlignedText(preferenceCenterTheme.getJSONObject("purposesAlwaysActiveStatus")));
        }
    }

    @NonNull
    public final TextProperty parseHeaderText(@NonNull JSONObject pageHeaderTheme) throws JSONException {
        // Uses the same font keys as any text entry, but reads no alignment key, unlike
        // parseAlignedText.
        TextProperty holder = new TextProperty();
        holder.setFontProperty(parseFont(pageHeaderTheme));
        // text color
        if (pageHeaderTheme.has("textColor")) {
            holder.setTextColor(pageHeaderTheme.getString("textColor"));
        }
        return holder;
    }

    @NonNull
    public final SearchBarProperty parseSearchBar(@NonNull JSONObject searchBar) throws JSONException {
        // Every value, including border width and radius, is kept as a string. getString coerces
        // numbers, so "borderWidth": 2 becomes "2".
        SearchBarProperty searchBarProperty = new SearchBarProperty();
        // background color
        if (searchBar.has("backgroundColor")) {
            searchBarProperty.setBackgroundColor(searchBar.getString("backgroundColor"));
        }
        // text color
        if (searchBar.has("textColor")) {
            searchBarProperty.setTextColor(searchBar.getString("textColor"));
        }
        // placeholder text color
        if (searchBar.has("placeholderTextColor")) {
            searchBarProperty.setPlaceholderTextColor(searchBar.getString("placeholderTextColor"));
        }
        // icon color
        if (searchBar.has("iconColor")) {
            searchBarProperty.setIconColor(searchBar.getString("iconColor"));
        }
        //clear button color
        if (searchBar.has("clearButtonColor")) {
            searchBarProperty.setClearButtonColor(searchBar.getString("clearButtonColor"));
        }
        // border color
        if (searchBar.has("borderColor")) {
            searchBarProperty.setBorderColor(searchBar.getString("borderColor"));
        }
        // border width
        if (searchBar.has("borderWidth")) {
            searchBarProperty.setBorderWidth(searchBar.getString("borderWidth"));
        }
        // border radius
        if (searchBar.has("borderRadius")) {
            searchBarProperty.setBorderRadius(searchBar.getString("borderRadius"));
        }
        return searchBarProperty;
    }

    @NonNull
    public TextProperty parseAlignedText(@NonNull JSONObject alignedTextObj) throws JSONException {
        TextProperty textProperty = new TextProperty();
        textProperty.setFontProperty(parseFont(alignedTextObj));

        //textAlignment
        if (alignedTextObj.has("textAlignment")) {
            textProperty.setTextAlignment(alignedTextObj.getString("textAlignment"));
        }
        //textColor
        if (alignedTextObj.has("textColor")) {
            textProperty.setTextColor(alignedTextObj.getString("textColor"));
        }
        return textProperty;
    }

    // preference center
    public final PreferenceCenterProperty parseToggleTheme(JSONObject toggleTheme) throws JSONException {
        // Creates the preference center property and fills its colors and logo setting; summary,
        // buttons and links are added afterwards by the apply methods.
        PreferenceCenterProperty property = new PreferenceCenterProperty();
        // background color
        if (toggleTheme.has("backgroundColor")) {
            property.setBackgroundColor(toggleTheme.getString("backgroundColor"));
        }

        // line break color
        if (toggleTheme.has("lineBreakColor")) {
            property.setLineBreakColor(toggleTheme.getString("lineBreakColor"));
        }

        // toggle on color
        if (toggleTheme.has("toggleThumbColorOn")) {
            property.setToggleThumbColorOn(toggleTheme.getString("toggleThumbColorOn"));
        }

        // toggle off color
        if (toggleTheme.has("toggleThumbColorOff")) {
            property.setToggleThumbColorOff(toggleTheme.getString("toggleThumbColorOff"));
        }

        // toggle track color
        if (toggleTheme.has("toggleTrackColor")) {
            property.setToggleTrackColor(toggleTheme.getString("toggleTrackColor"));
        }

        // right chevron color
        if (toggleTheme.has("rightChevronColor")) {
            property.setRightChevronColor(toggleTheme.getString("rightChevronColor"));
        }

        // show logo
        if (toggleTheme.has("showLogoOnPC")) {
            LogoProperty logoProperty = new LogoProperty();
            // The boolean is stored as a string, so "showLogoOnPC": false gives "false". A
            // LogoProperty is created whenever the key is present, including when the value is
            // false.
            logoProperty.setLogoShow(String.valueOf(toggleTheme.getBoolean("showLogoOnPC")));
            property.setLogoProperty(logoProperty);
        }
        return property;
    }

    @NonNull
    public static CloseButtonProperty createButtonColor(@NonNull String backgroundColor) {
        CloseButtonProperty property = new CloseButtonProperty();
        property.setBackgroundColor(backgroundColor);
        return property;
    }

    @NonNull
    public final FontProperty parseFont(@NonNull JSONObject pageHeaderTheme) throws JSONException {
        FontProperty fontProperty = new FontProperty();
        if (pageHeaderTheme.has("fontName")) {
            fontProperty.setFontName(pageHeaderTheme.getString("fontName"));
        }
        if (pageHeaderTheme.has("fontSize")) {
            fontProperty.setFontSize(pageHeaderTheme.getString("fontSize"));
        }
        if (pageHeaderTheme.has("fontTextStyle")) {
            fontProperty.setFontTextStyle(pageHeaderTheme.getInt("fontTextStyle"));
        }
        if (pageHeaderTheme.has("typeFaceKey")) {
            fontProperty.setTypeFaceKey(pageHeaderTheme.getString("typeFaceKey"));
        }
        return fontProperty;
    }

    /**
     * Applies the preference center buttons in a set order. closeButtonColor comes before
     * closeButton so the stored CloseButtonProperty exists when the close button is nested into
     * it.
     */
    public final void applyButtons(PreferenceCenterProperty property, JSONObject preferenceTheme) throws JSONException {
        // buttons
        if (preferenceTheme.has("buttons")) {
            JSONObject buttons = preferenceTheme.getJSONObject("buttons");
            // closeButtonColor
            if (buttons.has("closeButtonColor")) {
                property.setCloseButtonProperty(createButtonColor(buttons.getString("closeButtonColor")));
            }

            // closeButton
            if (buttons.has("closeButton")) {
                JSONObject closeButton = buttons.getJSONObject("closeButton");
                CloseButtonProperty close = property.getCloseButtonProperty();
                ButtonProperty button = parseButton(closeButton);
                // As in applyCloseButton, the close button is attached and marked visible only
                // when its background color is non-empty; otherwise it is dropped.
                if (!OTCommonUtils.isNullOrEmpty(button.getBackgroundColor())) {
                    button.setVisible("true");
                    close.setButtonProperty(button);
                    property.setCloseButtonProperty(close);
                }
            }

            // back button color
            if (buttons.has("backButtonColor")) {
                property.setBackButtonColor(buttons.getString("backButtonColor"));
            }

            // acceptAll
            if (buttons.has("acceptAll")) {
                property.setAcceptAllButton(parseButton(buttons.getJSONObject("acceptAll")));
            }
            // rejectAll
            if (buttons.has("rejectAll")) {
                property.setRejectAllButton(parseButton(buttons.getJSONObject("rejectAll")));
            }
            // confirmMyChoice
            if (buttons.has("confirmMyChoice")) {
                property.setConfirmMyChoiceButton(parseButton(buttons.getJSONObject("confirmMyChoice")));
            }
        }
    }

    @NonNull
    public final DescriptionProperty parseDescription(@NonNull JSONObject description) throws JSONException {
        DescriptionProperty property = new DescriptionProperty();
        property.setTextProperty(parseAlignedText(description));
        return property;
    }

    // attaches the page header theme, if configured, to the vendor list property
    public final void applyPageHeader(@Nullable VendorListProperty vendorListProperty) throws JSONException {
        // Each call parses the page header section again through getPageHeaderProperty; null means
        // the section is absent.
        UIPropertyHolder pageHeaderProperty = getPageHeaderProperty();
        if (pageHeaderProperty != null) {
            (vendorListProperty == null ? new VendorListProperty() : vendorListProperty).setPageHeaderProperty(pageHeaderProperty);
        }
    }

    public final void applyFilterList(FilterUIProperty property, @NonNull JSONObject sdkTheme) throws JSONException {
        // Does nothing without "filterList". When the key is present, property must be non-null
        // because it is written to directly.
        if (sdkTheme.has("filterList")) {
            JSONObject filterList = sdkTheme.getJSONObject("filterList");
            //selection color
            if (filterList.has("selectionColor")) {
                property.setSelectionColor(filterList.getString("selectionColor"));
            }

            if (filterList.has("navItem")) {
                property.setNavItem(parseAlignedText(filterList.getJSONObject("navItem")));
            }

            if (filterList.has("sdkItem")) {
                property.setSdkItem(parseAlignedText(filterList.getJSONObject("sdkItem")));
            }

            if (filterList.has("buttons")) {
                JSONObject buttons = filterList.getJSONObject("buttons");
                //back button color
                if (buttons.has("backButtonColor")) {
                    property.setBackButtonColor(buttons.getString("backButtonColor"));
                }
                //apply filter
                if (buttons.has("applyFilter")) {
                    property.setApplyFilterButton(parseButton(buttons.getJSONObject("applyFilter")));
                }
            }
        }
    }

    @NonNull
    public ButtonProperty parseButton(@NonNull JSONObject buttons) throws JSONException {
        ButtonProperty property = new ButtonProperty();
        property.setFontProperty(parseFont(buttons));
        // background color
        if (buttons.has("backgroundColor")) {
            property.setBackgroundColor(buttons.getString("backgroundColor"));
        }
        // text color
        if (buttons.has("textColor")) {
            property.setTextColor(buttons.getString("textColor"));
        }
        // border color
        if (buttons.has("borderColor")) {
            property.setBorderColor(buttons.getString("borderColor"));
        }
        // border width
        if (buttons.has("borderWidth")) {
            property.setBorderWidth(buttons.getString("borderWidth"));
        }
        // border radius
        if (buttons.has("borderRadius")) {
            property.setBorderRadius(buttons.getString("borderRadius"));
        }
        return property;
    }

}
