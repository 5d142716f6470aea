// Stand-in for a theme property of the consent SDK (com.lansano.otpublishers, an outside SDK that no
// registry serves): a holder of the values UIConfigParser reads from the UX parameters; the
// screens read them back through the getters.
package com.lansano.otpublishers.headless.UI.UIProperty;

public class BannerProperty {
    private String backgroundColor;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    private TextProperty titleProperty;

    public TextProperty getTitleProperty() {
        return titleProperty;
    }

    public void setTitleProperty(TextProperty titleProperty) {
        this.titleProperty = titleProperty;
    }

    private TextProperty titleTextProperty;

    public TextProperty getTitleTextProperty() {
        return titleTextProperty;
    }

    public void setTitleTextProperty(TextProperty titleTextProperty) {
        this.titleTextProperty = titleTextProperty;
    }

    private TextProperty descriptionProperty;

    public TextProperty getDescriptionProperty() {
        return descriptionProperty;
    }

    public void setDescriptionProperty(TextProperty descriptionProperty) {
        this.descriptionProperty = descriptionProperty;
    }

    private TextProperty descriptionTextProperty;

    public TextProperty getDescriptionTextProperty() {
        return descriptionTextProperty;
    }

    public void setDescriptionTextProperty(TextProperty descriptionTextProperty) {
        this.descriptionTextProperty = descriptionTextProperty;
    }

    private TextProperty descriptionLinkProperty;

    public TextProperty getDescriptionLinkProperty() {
        return descriptionLinkProperty;
    }

    public void setDescriptionLinkProperty(TextProperty descriptionLinkProperty) {
        this.descriptionLinkProperty = descriptionLinkProperty;
    }

    private CloseButtonProperty closeButtonProperty;

    public CloseButtonProperty getCloseButtonProperty() {
        return closeButtonProperty;
    }

    public void setCloseButtonProperty(CloseButtonProperty closeButtonProperty) {
        this.closeButtonProperty = closeButtonProperty;
    }

    private ButtonProperty acceptAllButton;

    public ButtonProperty getAcceptAllButton() {
        return acceptAllButton;
    }

    public void setAcceptAllButton(ButtonProperty acceptAllButton) {
        this.acceptAllButton = acceptAllButton;
    }

    private ButtonProperty rejectAllButton;

    public ButtonProperty getRejectAllButton() {
        return rejectAllButton;
    }

    public void setRejectAllButton(ButtonProperty rejectAllButton) {
        this.rejectAllButton = rejectAllButton;
    }

    private ButtonProperty showPreferencesButton;

    public ButtonProperty getShowPreferencesButton() {
        return showPreferencesButton;
    }

    public void setShowPreferencesButton(ButtonProperty showPreferencesButton) {
        this.showPreferencesButton = showPreferencesButton;
    }

    private DescriptionProperty policyLink;

    public DescriptionProperty getPolicyLink() {
        return policyLink;
    }

    public void setPolicyLink(DescriptionProperty policyLink) {
        this.policyLink = policyLink;
    }

    private DescriptionProperty vendorListLink;

    public DescriptionProperty getVendorListLink() {
        return vendorListLink;
    }

    public void setVendorListLink(DescriptionProperty vendorListLink) {
        this.vendorListLink = vendorListLink;
    }
}
