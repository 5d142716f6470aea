/*
 * Collects styling for a banner-like view: background, text and button colors, title and
 * description strings, text styles for the title, button, description, link and close button, and
 * a filter setting. The style objects start as new instances, so their getters return usable
 * objects before any setter runs. The color and text strings start null, which matches their
 * nullable getters.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BannerUIProperty {
    public String backgroundColor;
    public TextProperty titleProperty = new TextProperty();
    /**
     * This is a TextProperty, not a ButtonProperty, so the button is described with the same kind
     * of text style as the title and link.
     */
    public TextProperty buttonProperty = new TextProperty();
    public TextProperty descriptionProperty = new TextProperty();
    public TextProperty linkProperty = new TextProperty();
    public TextProperty closeButtonProperty = new TextProperty();
    public String textColor;
    public String titleText;
    public String descriptionText;
    /**
     * Unlike the other styles, this is a DescriptionProperty rather than a TextProperty.
     */
    public DescriptionProperty filterProperty = new DescriptionProperty();
    /**
     * Stays null until setButtonColor runs, so getButtonColor returns null before then.
     */
    public String buttonColor ;

    public @Nullable String getBackgroundColor() {
        return backgroundColor;
    }

    public @Nullable String getTextColor() {
        return textColor;
    }

    public void setDescriptionText(@NonNull String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public void setTitleText(@NonNull String titleText) {
        this.titleText = titleText;
    }

    public void setButtonColor(@NonNull String buttonColor) {
        this.buttonColor = buttonColor;
    }

    /**
     * Returns the held reference, so edits to the returned style change this object too.
     */
    public @NonNull TextProperty getLinkProperty() {
        return linkProperty;
    }

    public @NonNull DescriptionProperty getFilterProperty() {
        return filterProperty;
    }

    public @NonNull TextProperty getTitleProperty() {
        return titleProperty;
    }

    public @Nullable String getDescriptionText() {
        return descriptionText;
    }

    public @Nullable String getTitleText() {
        return titleText;
    }

    public @Nullable String getButtonColor() {
        return buttonColor;
    }

    public void setBackgroundColor(@NonNull String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextColor(@NonNull String textColor) {
        this.textColor = textColor;
    }

    /**
     * Replacing a style drops the instance created at construction. Anyone still holding the old
     * reference no longer affects this object.
     */
    public void setDescriptionProperty(@NonNull TextProperty descriptionProperty) {
        this.descriptionProperty = descriptionProperty;
    }

    public @NonNull TextProperty getButtonProperty() {
        return buttonProperty;
    }

    public void setTitleProperty(@NonNull TextProperty titleProperty) {
        this.titleProperty = titleProperty;
    }

    public void setCloseButtonProperty(@NonNull TextProperty closeButtonProperty) {
        this.closeButtonProperty = closeButtonProperty;
    }

    public void setButtonProperty(@NonNull TextProperty buttonProperty) {
        this.buttonProperty = buttonProperty;
    }

    public @NonNull TextProperty getCloseButtonProperty() {
        return closeButtonProperty;
    }

    public void setLinkProperty(@NonNull TextProperty linkProperty) {
        this.linkProperty = linkProperty;
    }

    public @NonNull TextProperty getDescriptionProperty() {
        return descriptionProperty;
    }

    public void setFilterProperty(@NonNull DescriptionProperty filterProperty) {
        this.filterProperty = filterProperty;
    }

    // Vendor details theme values that UIConfigParser.getVendorDetailsProperty sets.
    public String backButtonColor;
    public String toggleThumbColorOn;
    public String toggleThumbColorOff;
    public String toggleTrackColor;
    public TextProperty consentTitle;
    public TextProperty legitInterestTitle;
    public DescriptionProperty privacyNoticeLink;

    public void setBackButtonColor(@NonNull String backButtonColor) {
        this.backButtonColor = backButtonColor;
    }

    public void setToggleThumbColorOn(@NonNull String toggleThumbColorOn) {
        this.toggleThumbColorOn = toggleThumbColorOn;
    }

    public void setToggleThumbColorOff(@NonNull String toggleThumbColorOff) {
        this.toggleThumbColorOff = toggleThumbColorOff;
    }

    public void setToggleTrackColor(@NonNull String toggleTrackColor) {
        this.toggleTrackColor = toggleTrackColor;
    }

    public void setConsentTitle(@NonNull TextProperty consentTitle) {
        this.consentTitle = consentTitle;
    }

    public void setLegitInterestTitle(@NonNull TextProperty legitInterestTitle) {
        this.legitInterestTitle = legitInterestTitle;
    }

    public void setPrivacyNoticeLink(@NonNull DescriptionProperty privacyNoticeLink) {
        this.privacyNoticeLink = privacyNoticeLink;
    }
}
